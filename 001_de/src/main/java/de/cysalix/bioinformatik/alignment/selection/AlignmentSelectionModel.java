/*
 * Contract for a selection over an alignment's cells, addressed either by rectangles or by single
 * column and row coordinates, with listeners registered for selection changes. The select and
 * query methods take an ignoreGaps flag whose handling is left to the implementation, while
 * deselect and deselectAll take none.
 */
package de.cysalix.bioinformatik.alignment.selection;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionListener;

import java.awt.Rectangle;

public interface AlignmentSelectionModel {
		
	public void addAlignmentSelectionListener(AlignmentSelectionListener l);
	
	public void removeAlignmentSelectionListener(AlignmentSelectionListener l);
	
	public MultipleAlignment getAlignment();
	
	public boolean isSelected(Rectangle rect, boolean ignoreGaps);
	
	public boolean isDeselected(Rectangle rect, boolean ignoreGaps);
	
	public void select(Rectangle rect, boolean ignoreGaps);

	public void deselect(Rectangle rect);
	
	public void deselectAll();
	
	/**
	 * The ignoreGaps flag is passed to the implementation with each single-cell selection
	 * or query.
	 */
	public void select(int column, int row, boolean ignoreGaps);
	
	public void deselect(int column, int row);
	
	public boolean isSelected(int column, int row, boolean ignoreGaps);
	
	public boolean isDeselected(int column, int row, boolean ignoreGaps);
	
}
