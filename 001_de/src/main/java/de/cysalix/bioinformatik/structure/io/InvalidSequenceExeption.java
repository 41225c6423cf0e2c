/*
 * Declares a checked exception with no members beyond what Exception provides.
 */
package de.cysalix.bioinformatik.structure.io;

public class InvalidSequenceExeption extends Exception {

}
