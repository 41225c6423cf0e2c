/*
 * Reads RNA sequences with structures one call at a time and reports malformed input as
 * InvalidSequenceException.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.io.IOException;

public interface RNASequenceReader {
	
	public RNASequence readRNASequence() throws IOException, InvalidSequenceException;

}
