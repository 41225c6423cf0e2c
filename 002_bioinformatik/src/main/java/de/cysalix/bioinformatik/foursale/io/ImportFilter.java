package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

/**
 * Maintains and selects Importers for file type associations
 * 
 *
 * @param <I> a type extending {@link Importer}
 */
public interface ImportFilter<I extends Importer> {

	/**
	 * Returns an object of type I extending {@link Importer}
	 * @param file
	 * @return an object of type I extending {@link Importer}
	 * @throws IOException
	 * @throws InvalidSequenceException
	 */
	public abstract I getImporter(File file) throws IOException, InvalidSequenceException;

}
