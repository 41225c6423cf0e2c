/*
 * Abstract base for importers that read RNASequence objects from the file given at construction;
 * subclasses supply the sequences through Iterable's iterator method.
 */
package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

public abstract class StructuredSequenceImporter<S extends RNASequence> extends Importer implements Iterable<S>{

	protected File file;

	public StructuredSequenceImporter(File file) throws IOException, InvalidSequenceException {
		this.file = file;
	}
}
