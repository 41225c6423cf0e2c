package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

/**
 * A generic importer class to import {@link Sequence} objects
 * 
 *
 * @param <S> - a type extending {@link Sequence}
 */
public abstract class SequenceImporter<S extends Sequence> extends Importer implements Iterable<S> {

	protected File file;

	/**
	 * This only stores the file; entries are read through the iterator that subclasses supply.
	 */
	public SequenceImporter(File file) throws IOException, InvalidSequenceException {
		this.file = file;
	}
	
}
