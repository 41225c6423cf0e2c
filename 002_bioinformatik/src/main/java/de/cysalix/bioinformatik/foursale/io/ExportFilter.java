package de.cysalix.bioinformatik.foursale.io;

import java.io.File;
import java.io.IOException;

/**
 * Maintains and selects Exporters for file type associations
 * 
 *
 * @param <E> - a type extending {@link Exporter}
 */
public interface ExportFilter<E extends Exporter> {

	/**
	 * Returns the file extension associated with the file ending that this filter selects.
	 * @return the main extension regarding this filter's association
	 */
	public abstract String getMainExtension();

	/**
	 * Returns an object of E extending {@link Exporter} for file type association management
	 * @param file
	 * @return an object of E extending {@link Exporter} for file type association management
	 * @throws IOException
	 */
	public abstract E getExporter(File file) throws IOException;

}
