package de.cysalix.bioinformatik.foursale.io;

/**
 * Parent class for Exporter classes
 * 
 *
 */
public class Exporter {

	/**
	 * This holds no state and only bounds the type parameter of ExportFilter.
	 */
	public Exporter() {
		super();
	}

}
