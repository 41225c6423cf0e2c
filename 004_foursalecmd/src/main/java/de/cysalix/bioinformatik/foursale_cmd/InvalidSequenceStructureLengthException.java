/*
 * Checked exception with a no-argument constructor and a message constructor, both passing
 * straight to Exception.
 */
package de.cysalix.bioinformatik.foursale_cmd;

public class InvalidSequenceStructureLengthException extends Exception { 
	
	private static final long serialVersionUID = 1L; // avoid warning

	public InvalidSequenceStructureLengthException() { super(); }
	public InvalidSequenceStructureLengthException(String message) { super(message); }
}
