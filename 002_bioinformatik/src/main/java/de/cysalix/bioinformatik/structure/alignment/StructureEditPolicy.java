/*
 * Edit policy for the structure rows of an alignment: only gap characters may be inserted. A
 * deletion passes only if the linked sequence policy agrees and, when the selection holds
 * base-pair brackets or anything but '-', the user confirms in a Swing dialog. The alignment and
 * the sequence policy are set through setters after the no-argument constructor.
 */
package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.policy.AlignmentEditPolicy;
import de.cysalix.bioinformatik.foursale.FourSale;

import java.awt.Rectangle;

import javax.swing.JOptionPane;

public class StructureEditPolicy implements AlignmentEditPolicy {

	private MultipleAlignment alignment;
	
	private SequenceEditPolicy sequenceEditPolicy; 
	
	
	public StructureEditPolicy() {
		
	}
	
	public void setAlignment(MultipleAlignment al) {
		alignment = al;
	}
	public void setSequenceEditPolicy(SequenceEditPolicy policy) {
		sequenceEditPolicy = policy;
	}
	
	/**
	 * Only '-' and '.' may be typed, and the selection is not looked at.
	 */
	public boolean canInsert(char character, Rectangle selection) {
		if (character == '-' || character == '.') {
			return true;
		} 
		
		return false;
	}

	public boolean canDelete(Rectangle selection) {
		return canDelete(selection, true);
	}
	
	/**
	 * With the flag set, the linked sequence policy is asked first, with the flag cleared, so
	 * sequenceEditPolicy must be set before this call. The alignment must be set for the scans
	 * below.
	 */
	public boolean canDelete(Rectangle selection, 
						     boolean triggerOtherCanDelete) {
		
		boolean canDelete = true;
		if (triggerOtherCanDelete) {
			canDelete = sequenceEditPolicy.canDelete(selection, false);
		}
			
		
		if (!canDelete) {
			return canDelete;
		}
	
		// Test for bindings within selection
		if (hasBindings(selection)) {
			int answer = JOptionPane.showConfirmDialog(FourSale.getMainWindow(), 
					"You will modify the sequences "+
					"by this deletion. Do you want to continue?",
					"Critical Deletion",JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) {
				canDelete = false;
			}
			
			return canDelete;
		}
		
		//Undefined regions, this is OK
		canDelete = true;
		for (int y=(int)selection.getMinY(); y<(int)selection.getMaxY(); y++) {
			for (int x=(int)selection.getMinX(); x<(int)selection.getMaxX(); x++) {
				canDelete = alignment.characterAt(y, x) == '-'; 
				if (!canDelete) break;
			}
			if (!canDelete) break;
		}
		
		if (canDelete) {
			return canDelete;
		}
		
		//At least one non-gap character in the selected region
		int answer = JOptionPane.showConfirmDialog(FourSale.getMainWindow(), 
				"You will modify the sequences "+
				"by this deletion. Do you want to continue?",
				"Critical Deletion",JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			canDelete = true;
		} else {
			canDelete = false;
		}
				
		return canDelete;
	}
	
	/**
	 * Rows are sequence indices and columns are positions, running from min inclusive to max
	 * exclusive. The scan stops at the first '(' or ')', and an empty rectangle gives false.
	 */
	public boolean hasBindings(Rectangle selection) {
		boolean bindings = false;
		
		for (int y=(int)selection.getMinY(); y<(int)selection.getMaxY(); y++) {
			for (int x=(int)selection.getMinX(); x<(int)selection.getMaxX(); x++) {
				bindings = 
					alignment.characterAt(y, x) == '(' || 
					alignment.characterAt(y, x) == ')';
				if (bindings) break;
			}
			if (bindings) break;
		}
		
		return bindings;
		
	}
	
	
}
