package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.policy.AlignmentEditPolicy;
import de.cysalix.bioinformatik.foursale.FourSale;

import java.awt.Rectangle;

import javax.swing.JOptionPane;

/**
 * Edit rules for the sequence row, the counterpart of StructureEditPolicy. Only gap characters may
 * be inserted. Deletions that touch non-gap cells go ahead only after the user confirms.
 */
public class SequenceEditPolicy implements AlignmentEditPolicy {

	private MultipleAlignment alignment;

	private StructureEditPolicy structureEditPolicy;

	public void setAlignment(MultipleAlignment al) {
		alignment = al;
	}

	public void setStructureEditPolicy(StructureEditPolicy policy) {
		structureEditPolicy = policy;
	}

	public boolean canInsert(char character, Rectangle selection) {
		return character == '-';
	}

	public boolean canDelete(Rectangle selection) {
		return canDelete(selection, true);
	}

	/**
	 * When the flag is true, the structure policy is asked first with the flag cleared. A refusal
	 * there ends the check without showing a dialog.
	 */
	public boolean canDelete(Rectangle selection, boolean triggerOtherCanDelete) {
		if (triggerOtherCanDelete && !structureEditPolicy.canDelete(selection, false)) {
			return false;
		}
		for (int y = selection.y; y < selection.y + selection.height; y++) {
			for (int x = selection.x; x < selection.x + selection.width; x++) {
				if (alignment.characterAt(y, x) != '-') {
					return JOptionPane.showConfirmDialog(FourSale.getMainWindow(),
							"You will modify the sequences by this deletion. Do you want to continue?",
							"Critical Deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				}
			}
		}
		return true;
	}
}
