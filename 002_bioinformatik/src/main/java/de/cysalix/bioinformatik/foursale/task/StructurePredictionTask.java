/*
 * Task base for jobs working on RNA sequences; getSequences hands out the protected list itself,
 * which is null until a subclass assigns it.
 */
package de.cysalix.bioinformatik.foursale.task;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.util.ArrayList;

public abstract class StructurePredictionTask extends Task {
	protected ArrayList<RNASequence> rnaSequences;
	
	public StructurePredictionTask(String name) {
		super(name);
	}
	
	public ArrayList<RNASequence> getSequences() {
		return rnaSequences;
	}

}
