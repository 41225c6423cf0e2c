/*
 * Decides whether inserting a gap character or deleting is allowed within a rectangular region of
 * an alignment.
 */
package de.cysalix.bioinformatik.alignment.policy;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;

import java.awt.Rectangle;

public interface AlignmentEditPolicy {
	
	public void setAlignment(MultipleAlignment ma);

	boolean canInsert(char gapChar, Rectangle rect);

	boolean canDelete(Rectangle rect);
}
