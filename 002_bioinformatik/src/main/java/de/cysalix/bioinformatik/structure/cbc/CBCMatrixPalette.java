/*
 * Shows the CBC matrix of the current editor's alignment as a table, with a numbered list of
 * sequence names beside it that scrolls with the table. setFrame picks up the editor view of a
 * newly chosen alignment frame and shares its sequence selection with the name list; showing the
 * palette then runs loadContent, which rebuilds the list and table models and moves the alignment
 * listener to the current alignment. Selecting a cell highlights that pair's CBCs in the view and
 * selects both sequences, and any alignment change hides the palette until it is shown again.
 */
package de.cysalix.bioinformatik.structure.cbc;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.FourSalePalette;
import de.cysalix.bioinformatik.foursale.SequenceStructureAlignmentFrame;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class CBCMatrixPalette extends FourSalePalette implements
		ListSelectionListener {

	private Container cp;

	private SequenceStructureAlignmentView view;

	private SequenceStructureAlignmentFrame fr;

	private CBCTableModel tableModel;

	private CBCMatrix matrix;

	private JTable table;

	/**
	 * Alignment that currently holds listener, kept so the listener can be removed before another
	 * alignment is loaded.
	 */
	private MultipleAlignment aln;

	private JLabel notAvailable;

	private JList names;

	private JSplitPane splitPane;

	private AlignmentListener listener;

	public CBCMatrixPalette() {
		super("CBC Table");
		setResizable(true);
		cp = getContentPane();
		names = new JList();
		names.setFixedCellHeight(16);

		JScrollPane nameScroll = new JScrollPane(names);
		nameScroll
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		table = new JTable();
		table.setDefaultRenderer(String.class, new CBCTableCellRenderer());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		// Row and column selection models are both watched, since moving between cells may change
		// only one of them.
		table.getSelectionModel().addListSelectionListener(this);
		table.getColumnModel().getSelectionModel().addListSelectionListener(
				this);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.WHITE);
		// Sharing the table's scroll model moves the name list with the table; the list's own bar
		// is hidden.
		nameScroll.getVerticalScrollBar().setModel(
				scrollPane.getVerticalScrollBar().getModel());
		JLabel dummyHeader = new JLabel("Sequences");
		nameScroll.setColumnHeaderView(dummyHeader);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// the int argument is an index; the split pane places each component
		// on its first free side
		splitPane.add(nameScroll, 2);
		splitPane.add(scrollPane, 4);

		cp.setLayout(new BorderLayout());
		notAvailable = new JLabel("label");
		// Shown until loadContent clears the pane and adds the split pane.
		cp.add(notAvailable, BorderLayout.CENTER);
	}

	/**
	 * A list only containing a running number and the names of the sequences
	 */
	private class NumberedNameModel extends DefaultListModel {
		private MultipleAlignment model;

		public void setModel(MultipleAlignment model) {
			this.model = model;
			fireContentsChanged(this, 0, model.getLength());
		}

		public int getSize() {
			if (model == null) {
				return 0;
			}
			// Zero until setModel is called, so an empty list is shown before any alignment is
			// loaded.
			return model.rows();
		}

		public Object getElementAt(int index) {
			// Numbers are one-based: index 0 is shown as 1 followed by the name.
			return index + 1 + " " + model.getSequence(index).getName();
		}
	}

	public void setVisible(boolean flag) {
		if (flag) {

			// Without a view there is nothing to load, so the palette stays hidden;
			// super.setVisible is not reached.
			if (view == null) {
				return;
			}
			loadContent();

		}
		super.setVisible(flag);
	}

	public void setView(SequenceStructureAlignmentView view) {
		this.view = view;
	}

	public void loadContent() {
		cp.removeAll();
		NumberedNameModel listModel = new NumberedNameModel();
		// Detaching first keeps an earlier alignment from hiding the palette after another one is
		// loaded.
		if (aln != null) {
			aln.removeAlignmentListener(listener);
		}
		aln = view.getSequenceStructureAlignment().getSequenceAlignment();
		// Any change to the alignment hides the palette. Showing it again rebuilds the matrix view
		// from the changed alignment. Only the alignment shown last keeps the listener.
		listener = new AlignmentListener() {
			public void alignmentChanged(AlignmentChangedEvent e) {
				setVisible(false);
			}

			/**
			 * Called as soon as the alignmentStructure of a MultipleAlignment
			 * has been changed.
			 */
			public void alignmentStructureChanged(
					AlignmentStructureChangedEvent e) {
				setVisible(false);
			}
		};
		aln.addAlignmentListener(listener);
		listModel.setModel(aln);
		names.setModel(listModel);

		matrix = view.getSequenceStructureAlignment().getCBCMatrix();
		tableModel = new CBCTableModel(matrix);
		table.setModel(tableModel);

		cp.add(splitPane, BorderLayout.CENTER);
		pack();
	}

	public void valueChanged(ListSelectionEvent e) {
		int col = table.getSelectedColumn();
		int row = table.getSelectedRow();
		if (col >= 0 && row >= 0) {
			// getCBCs orders the two indices itself, so a cell below the diagonal and its mirror
			// above it give the same pairs.
			view.selectCBCs(row, col, matrix.getCBCs(row, col));
		}

		// Both indices select sequences in the view; the name list shares this selection model
		// after setFrame, so it highlights the same two rows.
		view.getSequenceSelectionModel().clearSelection();
		view.getSequenceSelectionModel().addSelectionInterval(col, col);
		view.getSequenceSelectionModel().addSelectionInterval(row, row);
	}

	/**
	 * Table cell renderer for the CBCTable
	 */
	class CBCTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			// A diagonal cell compares a sequence with itself and stays dark gray even when
			// selected.
			if (row == column) {
				c.setBackground(Color.DARK_GRAY);
			} else {
				if (!hasFocus && !isSelected) {
					c.setBackground(Color.WHITE);
				} else {
					c.setBackground(table.getSelectionBackground());
				}
			}
			return c;
		}
	}

	public void setFrame(FourSaleFrame frame) {
		if (frame == null) {
			return;
		}
		// Only a different SequenceStructureAlignmentFrame switches the view; other frames leave
		// the previous view in place. Hiding first keeps the old content from staying on screen.
		if (!frame.equals(fr)
				&& frame instanceof SequenceStructureAlignmentFrame) {
			setVisible(false);
			fr = (SequenceStructureAlignmentFrame) frame;
			view = fr.getEditor();

			names.setSelectionModel(view.getSequenceSelectionModel());
		}

	}
}
