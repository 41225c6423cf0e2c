package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

/**
 * An importer class to import {@link SequenceStructureAlignment} objects
 * 
 *
 * @param <A> - a type extending {@link SequenceStructureAlignment}
 */
public abstract class StructuredAlignmentImporter<A extends SequenceStructureAlignment> extends Importer {
	
	protected File file;

	/**
	 * This only stores the file and does no reading, so a missing or malformed file shows up only
	 * in importAlignment().
	 */
	public StructuredAlignmentImporter(File file) throws IOException, InvalidSequenceException {
		this.file = file;
	}
	
	/**
	 * Read and return an alignment of generic type A extending SequenceStructureAlignment from the imported file
	 * @return an alignment of generic type A extending SequenceStructureAlignment from the imported file
	 * @throws IOException
	 * @throws InvalidSequenceException
	 */
	public abstract A importAlignment() throws IOException, InvalidSequenceException;



}
