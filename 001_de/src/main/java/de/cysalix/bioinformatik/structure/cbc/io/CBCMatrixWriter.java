package de.cysalix.bioinformatik.structure.cbc.io;

import de.cysalix.bioinformatik.structure.cbc.CBCMatrix;

import java.io.IOException;

/**
 * Writes a CBC matrix in one table format.
 */
public interface CBCMatrixWriter {

	public void writeMatrix(CBCMatrix matrix) throws IOException;

}
