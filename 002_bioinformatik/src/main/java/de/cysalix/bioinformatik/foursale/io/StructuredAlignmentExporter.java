package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

/**
 * An exporter class to write {@link SequenceStructureAlignment} objects
 * 
 *
 * @param <A> - a type extending {@link SequenceStructureAlignment}
 */
public abstract class StructuredAlignmentExporter<A extends SequenceStructureAlignment> extends Exporter{
	
	protected File file;
	
	/**
	 * This only stores the file and does no I/O, so problems with the path surface first in
	 * exportAlignment().
	 */
	public StructuredAlignmentExporter(File file) throws IOException{
		this.file = file;
	}
	/**
	 * Write object ali to a file with exporter class specific format and extension.
	 * @param ali - a SequenceStructureAlignment object to write into a file
	 * @throws InvalidSequenceException
	 * @throws IOException
	 */
	public abstract void exportAlignment(A ali) throws InvalidSequenceException, IOException;

}
