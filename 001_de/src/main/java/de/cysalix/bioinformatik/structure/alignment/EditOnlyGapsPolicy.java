package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.policy.AlignmentEditPolicy;

import java.awt.Rectangle;

/**
 * Edit rules that change only gaps: the gap character '-' is the only one that may be inserted,
 * and only cells that all hold gaps may be deleted.
 */
public class EditOnlyGapsPolicy implements AlignmentEditPolicy {

	private MultipleAlignment alignment;

	public void setAlignment(MultipleAlignment ma) {
		alignment = ma;
	}

	public boolean canInsert(char gapChar, Rectangle rect) {
		return gapChar == '-';
	}

	/**
	 * characterAt takes the row (y) first, then the column (x).
	 */
	public boolean canDelete(Rectangle rect) {
		for (int y = rect.y; y < rect.y + rect.height; y++) {
			for (int x = rect.x; x < rect.x + rect.width; x++) {
				if (alignment.characterAt(y, x) != '-') {
					return false;
				}
			}
		}
		return true;
	}
}
