/*
 * Factory that wraps a character stream in an RNASequenceReader for one file format.
 */
package de.cysalix.bioinformatik.structure.io;

import java.io.Reader;

public interface RNASequenceImportFilter {
	public RNASequenceReader getReader(Reader in);
}
