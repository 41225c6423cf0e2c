package de.cysalix.bioinformatik.sequence;

/**
 * A symbol usable in a sequence.
 */
public interface ISymbol {
}
