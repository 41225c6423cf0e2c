/*
 * Checked exception with constructors for a message, a cause, both or neither, so an underlying
 * failure can be wrapped.
 */
package de.melvodex.techfak.bibiserv.biodom.exception;

public class NSNotSupportedException extends Exception {

	private static final long serialVersionUID = 7821293939320822544L;

	public NSNotSupportedException() {
		super();
	}

	public NSNotSupportedException(String message) {
		super(message);
	}

	public NSNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	public NSNotSupportedException(Throwable cause) {
		super(cause);
	}

}
