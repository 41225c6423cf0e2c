/*
 * Declares an empty public class with no fields or methods.
 */
package de.cysalix.bioinformatik.ca.ext.alignment.io;

public class FastaReader {
}
