package de.cysalix.bioinformatik.sequence;

/**
 * An alphabet used for gapped sequences.
 * 
 * @param <S>
 *          The type of symbols used in the alphabet.
 */
public interface IGappedSequenceAlphabet<S extends ISymbol> extends ISequenceAlphabet<S> {
  /**
   * The one symbol this alphabet uses to mark a gap.
   */
  public S getGapSymbol();
}
