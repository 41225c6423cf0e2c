package de.cysalix.bioinformatik.ca;

import cern.colt.matrix.DoubleMatrix2D;

import java.io.Serializable;

/**
 * A class that holds a matrix.
 */
public interface CADataProvider extends Serializable {

	/**
	 * Gets the data from this provider.
	 * 
	 * @return
	 */
	public DoubleMatrix2D getDataMatrix();
}
