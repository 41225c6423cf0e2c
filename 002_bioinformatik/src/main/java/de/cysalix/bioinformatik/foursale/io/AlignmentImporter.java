package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

/**
 * An importer class to import a {@link MultipleAlignment}
 * 
 *
 * @param <A> - a type extending {@link MultipleAlignment}
 */
public abstract class AlignmentImporter<A extends MultipleAlignment> extends Importer {
	
	protected File file;

	/**
	 * This only stores the file and does no reading, so a missing or malformed file shows up only
	 * in importAlignment().
	 */
	public AlignmentImporter(File file) throws IOException, InvalidSequenceException {
		this.file = file;
	}
	
	/**
	 * Read and return a multiple alignment of generic type A extending MultipleAlignment from the imported file
	 * @return a multiple alignment of generic type A extending MultipleAlignment from the imported file
	 * @throws IOException
	 * @throws InvalidSequenceException
	 */
	public abstract A importAlignment() throws IOException, InvalidSequenceException;



}
