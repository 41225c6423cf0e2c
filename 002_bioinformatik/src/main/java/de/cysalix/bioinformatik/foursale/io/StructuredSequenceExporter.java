/*
 * Abstract base for exporters that write RNASequence objects to the file given at construction;
 * subclasses implement appendSequence, called once per sequence, and close.
 */
package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

public abstract class StructuredSequenceExporter<S extends RNASequence> extends Exporter{


	protected File file;

	public StructuredSequenceExporter(File file) throws IOException {
		this.file = file;
	}

	public abstract void appendSequence(S seq) throws IOException, InvalidSequenceException;

	public abstract void close() throws IOException;


}
