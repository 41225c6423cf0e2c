/*
 * Contract for reporting whether a single alignment cell is visible, with change listeners.
 */
package de.cysalix.bioinformatik.alignment.visibility;

public interface AlignmentVisibilityModel {
	
	
	void addVisibilityListener(AlignmentVisibilityListener l);
	
	void removeVisibilityListener(AlignmentVisibilityListener l);
	
	boolean isVisible(int column, int row);

}
