/*
 * Converts between alignment column indices and HMM positions, in both directions.
 */
package de.cysalix.bioinformatik.ca.ext.alignment;

public interface MAHMMPositionMap {

	
	public int getMAColumn(int hmmPosition);
	
	public int getHMMPosition(int maColumn);
}
