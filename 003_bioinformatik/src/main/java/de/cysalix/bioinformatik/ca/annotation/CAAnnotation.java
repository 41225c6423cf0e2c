/*
 * Shared annotation key strings that providers use to look up a point's name and identifier.
 */
package de.cysalix.bioinformatik.ca.annotation;

public interface CAAnnotation {

	public static final String NAME = "name",
			IDENTIFIER = "identifier";

}
