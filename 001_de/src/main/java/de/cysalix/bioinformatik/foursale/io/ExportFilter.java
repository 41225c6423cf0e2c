/*
 * Supplies an exporter of type E that writes to the given file.
 */
package de.cysalix.bioinformatik.foursale.io;

import java.io.File;
import java.io.IOException;

public interface ExportFilter<E extends Exporter> {
	public E getExporter(File file) throws IOException;
}
