/*
 * Writes one RNA sequence together with its structure, either in plain form or in aligned form
 * with gap characters kept.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.io.IOException;

public interface RNASequenceWriter {
	
	public void writeRNASequence(RNASequence sequence) throws IOException;
	
	public void writeAlignedRNASequence(RNASequence sequence) throws IOException;

}
