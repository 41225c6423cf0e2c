/*
 * Factory that wraps a character stream in a SequenceStructureAlignmentWriter.
 */
package de.cysalix.bioinformatik.structure.io;

import java.io.Writer;

public interface StructureAlignmentExportFilter {
	
	public SequenceStructureAlignmentWriter getWriter(Writer out);

}
