/*
 * Checked exception for BioDOM operations, with or without a message.
 */
package de.melvodex.techfak.bibiserv.biodom.exception;

public class BioDOMException extends Exception {

	public BioDOMException(){
	}

	public BioDOMException(String message) {
		super(message);
	}
	
	private static final long serialVersionUID = 1L;

}
