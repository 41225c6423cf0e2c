package de.cysalix.bioinformatik.alignment.selection;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionListener;

import java.awt.Rectangle;

/**
 * A selection model for a alignment.
 */
public interface AlignmentSelectionModel {
	
	/**
	 * Adds the alignment selection listener.
	 * 
	 * @param l the l
	 */
	void addAlignmentSelectionListener(AlignmentSelectionListener l);
	
	/**
	 * Removes the alignment selection listener.
	 * 
	 * @param l the l
	 */
	void removeAlignmentSelectionListener(AlignmentSelectionListener l);
	
	/**
	 * This is the alignment this selection belongs to.
	 */
	MultipleAlignment getAlignment();
	
	/**
	 * Should be called before macro operation, i.e. a drag operation.
	 * Ensures listener is only being notified about the current selection
	 * after the macro operation was finished
	 *
	 */
	void begin();
	
	/**
	 * Called at the end of a macro operation. Listener will
	 * be notified that selection has ended.
	 *
	 */
	void end();
	
	/**
	 * Checks if is selected.
	 * 
	 * @param rect the rect
	 * @param wholeColumns the whole columns
	 * 
	 * @return true, if is selected
	 */
	boolean isSelected(Rectangle rect, boolean wholeColumns);
	
	/**
	 * Checks if is deselected.
	 * 
	 * @param rect the rect
	 * @param wholeColumns the whole columns
	 * 
	 * @return true, if is deselected
	 */
	boolean isDeselected(Rectangle rect, boolean wholeColumns);
	
	/**
	 * Select.
	 * 
	 * @param rect the rect
	 * @param wholeColumns the whole columns
	 */
	void select(Rectangle rect, boolean wholeColumns);
	
	/**
	 * Deselect.
	 * 
	 * @param rect the rect
	 */
	void deselect(Rectangle rect);
	
	/**
	 * Remove all marks
	 */
	void deselectAll();
	
	/**
	 * Select.
	 * 
	 * @param column the column
	 * @param row the row
	 * @param wholeColumns the whole columns
	 */
	void select(int column, int row, boolean wholeColumns);
	
	/**
	 * Deselect.
	 * 
	 * @param column the column
	 * @param row the row
	 */
	void deselect(int column, int row);
	
	/**
	 * Checks if is selected.
	 * 
	 * @param column the column
	 * @param row the row
	 * @param wholeColumns the whole columns
	 * 
	 * @return true, if is selected
	 */
	boolean isSelected(int column, int row, boolean wholeColumns);
	
	/**
	 * Checks if is deselected.
	 * 
	 * @param column the column
	 * @param row the row
	 * @param wholeColumns the whole columns
	 * 
	 * @return true, if is deselected
	 */
	boolean isDeselected(int column, int row, boolean wholeColumns);
	
}
