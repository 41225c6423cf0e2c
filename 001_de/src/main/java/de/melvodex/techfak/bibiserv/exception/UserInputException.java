package de.melvodex.techfak.bibiserv.exception;

/**
 * The submitted parameters are malformed, missing or out of their defined range.
 */
public class UserInputException extends Exception {

	public UserInputException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;

}
