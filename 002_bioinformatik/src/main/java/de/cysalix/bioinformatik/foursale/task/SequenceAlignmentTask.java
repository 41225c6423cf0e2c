/*
 * Task base for jobs that produce a MultipleAlignment; getAlignment returns null until a subclass
 * assigns the protected field.
 */
package de.cysalix.bioinformatik.foursale.task;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;

public abstract class SequenceAlignmentTask extends Task {
	protected MultipleAlignment alignment;
	
	public SequenceAlignmentTask(String name) {
		super(name);	
	}
	
	public MultipleAlignment getAlignment() {
		return alignment;
	}

}
