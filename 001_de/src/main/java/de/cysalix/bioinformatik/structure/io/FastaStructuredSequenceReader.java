package de.cysalix.bioinformatik.structure.io;

import java.io.Reader;

/**
 * Reads the records that FastaStructuredSequenceWriter writes.
 */
public class FastaStructuredSequenceReader extends StructuredFastaReader {

	public FastaStructuredSequenceReader(Reader reader) {
		super(reader);
	}
}
