package de.cysalix.bioinformatik.structure.io;

import java.io.Reader;

/**
 * Reads FASTA records of three lines: "&gt;name", sequence and dot-bracket structure.
 */
public class StructuredFastaReader extends FastaStructuredAlignmentImportFilter.StructuredFastaReader {

	public StructuredFastaReader(Reader reader) {
		super(reader);
	}
}
