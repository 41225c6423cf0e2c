package de.cysalix.bioinformatik.foursale.io;

/**
 * Parent class for Importer classes
 * 
 *
 */
public class Importer {

	/**
	 * This holds no state and only bounds the type parameter of ImportFilter.
	 */
	public Importer() {
		super();
	}

}
