package de.cysalix.bioinformatik.alignment.cursor;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.alignment.policy.AlignmentEditPolicy;

import java.awt.Rectangle;

/**
 * The editing cursor of a MultipleAlignmentView: a rectangle of cells (x = column, y = first row,
 * height = number of rows), or null while there is none. The cursor modes edit the alignment
 * through it, and each edit is first put to the view's edit policy.
 */
public class Cursor {

	private MultipleAlignmentView view;

	private Rectangle rect;

	public Cursor(MultipleAlignmentView view) {
		this.view = view;
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

	public MultipleAlignment getAlignment() {
		return view.getAlignment();
	}

	/**
	 * Moves the cursor to another column through the view, so that views kept in step follow.
	 */
	public void moveTo(int column) {
		view.setCursorRect(new Rectangle(column, rect.y, rect.width, rect.height));
	}

	/**
	 * Inserts c into every cell of the rectangle, if the edit policy allows it.
	 * 
	 * @return false if the policy refused
	 */
	public boolean insertChar(char c, Rectangle cells) {
		AlignmentEditPolicy policy = view.getEditPolicy();
		if (policy != null && !policy.canInsert(c, cells)) {
			return false;
		}
		getAlignment().insertChar(c, cells);
		return true;
	}

	/**
	 * Deletes the cells of the rectangle, if they lie in the alignment and the edit policy allows it.
	 * 
	 * @return false if not
	 */
	public boolean delete(Rectangle cells) {
		AlignmentEditPolicy policy = view.getEditPolicy();
		if (cells.x < 0 || cells.x + cells.width > getAlignment().length()
				|| policy != null && !policy.canDelete(cells)) {
			return false;
		}
		getAlignment().delete(cells);
		return true;
	}

	/**
	 * The aligned sequence of the i-th row of the cursor.
	 */
	String row(int i) {
		return getAlignment().getSequence(rect.y + i).getAlignedSequence();
	}

	/**
	 * Edits each row of the cursor on its own: inserts c at column edits[i][0], then deletes the gap
	 * at column edits[i][1] (-1: no such step). The gap columns the alignment appended meanwhile to
	 * keep its rows even are taken away again, and the cursor goes to column.
	 * 
	 * @return false if the policy refused the insertion, before anything changed
	 */
	boolean edit(char c, int[][] edits, int column) {
		MultipleAlignment alignment = getAlignment();
		int length = alignment.length();
		int top = rect.y;
		for (int i = 0; i < edits.length; i++) {
			if (edits[i][0] >= 0 && !insertChar(c, new Rectangle(edits[i][0], top + i, 1, 1))) {
				return false;
			}
			if (edits[i][1] >= 0) {
				delete(new Rectangle(edits[i][1], top + i, 1, 1));
			}
		}
		if (alignment.length() > length) {
			delete(new Rectangle(length, 0, alignment.length() - length, alignment.getSequenceCount()));
		}
		moveTo(column);
		return true;
	}
}
