package de.cysalix.bioinformatik.foursale;

import java.util.regex.Pattern;

/**
 * Escapes text for use in patterns.
 */
public class EscapeChars {

	/**
	 * The pattern that matches the text literally, so "A.C" matches only those three characters.
	 */
	public static String forRegex(String text) {
		return Pattern.quote(text);
	}
}
