/*
 * Writes a whole sequence-structure alignment, sequences and structures together, to the output
 * the implementer wraps.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.io.IOException;

public interface SequenceStructureAlignmentWriter {
	
	public void writeSequenceStructureAlignment(SequenceStructureAlignment alignment) throws IOException;

}
