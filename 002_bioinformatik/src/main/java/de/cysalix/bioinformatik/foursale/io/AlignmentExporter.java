package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

/**
 * An exporter class to write out a {@link MultipleAlignment}
 * 
 *
 * @param <A> - a type extending {@link MultipleAlignment}
 */
public abstract class AlignmentExporter<A extends MultipleAlignment> extends Exporter{
	
	protected File file;
	
	/**
	 * This only stores the file and does no I/O, so a missing or unwritable path shows up only
	 * when a subclass writes to it.
	 */
	public AlignmentExporter(File file) throws IOException{
		this.file = file;
	}
	
	/**
	 * Write the content of the {@link MultipleAlignment} object passed to this function.
	 * @param ali - a {@link MultipleAlignment} object to write into a file
	 * @throws InvalidSequenceException
	 * @throws IOException
	 */
	public abstract void exportAlignment(A ali) throws InvalidSequenceException, IOException;

}
