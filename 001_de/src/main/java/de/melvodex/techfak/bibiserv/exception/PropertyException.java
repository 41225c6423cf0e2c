package de.melvodex.techfak.bibiserv.exception;

/**
 * The tool properties do not define a submitted parameter, or define it with an unknown type.
 */
public class PropertyException extends Exception {

	public PropertyException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;

}
