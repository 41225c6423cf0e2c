package de.cysalix.bioinformatik.structure;

import de.cysalix.bioinformatik.sequence.SequenceSelectionModel;

/**
 * The selection of a secondary structure. When it selects complements, selecting or deselecting
 * a bracket does the same to its partner.
 */
public class StructureSelectionModel extends SequenceSelectionModel {

	private boolean selectsComplements = true;

	public StructureSelectionModel(SecondaryStructure structure) {
		super(structure);
	}

	public void setSelectsComplements(boolean flag) {
		selectsComplements = flag;
	}

	public void select(int from, int to, boolean ignoreGaps) {
		for (int i = from; selectsComplements && i <= to; i++) {
			int partner = ((SecondaryStructure) sequence).correspondingBracketPosition(i);
			if (partner != -1)
				selected.set(partner);
		}
		super.select(from, to, ignoreGaps);
	}

	public void deselect(int from, int to) {
		for (int i = from; selectsComplements && i <= to; i++) {
			int partner = ((SecondaryStructure) sequence).correspondingBracketPosition(i);
			if (partner != -1)
				selected.clear(partner);
		}
		super.deselect(from, to);
	}
}
