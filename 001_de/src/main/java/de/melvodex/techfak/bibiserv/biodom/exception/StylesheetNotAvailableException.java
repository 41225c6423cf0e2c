/*
 * Checked exception with an optional error message and no constructor taking a cause.
 */
package de.melvodex.techfak.bibiserv.biodom.exception;

public class StylesheetNotAvailableException extends Exception {

	
	public StylesheetNotAvailableException() {
		super();
	}

	public StylesheetNotAvailableException(String errormessage) {
		super(errormessage);
	}

	private static final long serialVersionUID = 2475243821424598117L;

}
