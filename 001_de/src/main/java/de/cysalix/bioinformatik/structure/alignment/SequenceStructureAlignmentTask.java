/*
 * A named Task whose subclasses store their SequenceStructureAlignment in a protected field that
 * getAlignment hands back.
 */
package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.foursale.task.Task;

public abstract class SequenceStructureAlignmentTask extends Task {
	/**
	 * Null until a subclass assigns it.
	 */
	protected SequenceStructureAlignment alignment;

	public SequenceStructureAlignmentTask(String name) {
		super(name);
	}

	public SequenceStructureAlignment getAlignment() {
		// Callers see whatever the subclass assigned last.
		return alignment;
	}

}
