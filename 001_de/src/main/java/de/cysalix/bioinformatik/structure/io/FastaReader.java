package de.cysalix.bioinformatik.structure.io;

import java.io.Reader;

/**
 * Reads FASTA records, e.g. the 12-letter encoded sequences aligned by a web service.
 */
public class FastaReader extends de.cysalix.bioinformatik.sequence.io.FastaReader {

	public FastaReader(Reader in) {
		super(in);
	}
}
