package de.cysalix.bioinformatik.alignment;

import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undo and redo of a gap insert (type 0) or delete (type 1) on the cells of an alignment; other
 * types cannot be undone.
 */
public class AlignmentEdit extends AbstractUndoableEdit {

	private Rectangle cells;

	private int type;

	private MultipleAlignment alignment;

	public AlignmentEdit(Rectangle cells, int type, MultipleAlignment alignment) {
		this.cells = cells;
		this.type = type;
		this.alignment = alignment;
	}

	public void undo() {
		super.undo();
		if (type == 0)
			alignment.delete(cells);
		else
			alignment.insertChar('-', cells);
	}

	public void redo() {
		super.redo();
		if (type == 0)
			alignment.insertChar('-', cells);
		else
			alignment.delete(cells);
	}

	public boolean canUndo() {
		return type >= 0 && super.canUndo();
	}

	public boolean canRedo() {
		return type >= 0 && super.canRedo();
	}
}
