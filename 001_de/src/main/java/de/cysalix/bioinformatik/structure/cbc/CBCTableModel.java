package de.cysalix.bioinformatik.structure.cbc;

import javax.swing.table.AbstractTableModel;

/**
 * The number of CBCs of every pair of sequences, one row and one column per sequence, numbered
 * from 1.
 */
public class CBCTableModel extends AbstractTableModel {

	private CBCMatrix matrix;

	public CBCTableModel(CBCMatrix matrix) {
		this.matrix = matrix;
	}

	public int getRowCount() {
		return matrix.getSize().height;
	}

	public int getColumnCount() {
		return matrix.getSize().width;
	}

	public String getColumnName(int column) {
		return String.valueOf(column + 1);
	}

	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	public Object getValueAt(int row, int column) {
		return String.valueOf(matrix.getCBCs(row, column).length);
	}
}
