/*
 * Checked exception that the readers and exporters here throw when a sequence is rejected during
 * conversion.
 */
package de.cysalix.bioinformatik.structure.io;

public class InvalidSequenceException extends Exception {

}
