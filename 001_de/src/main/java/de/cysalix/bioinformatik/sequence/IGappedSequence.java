package de.cysalix.bioinformatik.sequence;

/**
 * Any sequence that supports gaps.
 * 
 * @param <S>
 *          The type of symbols used in this sequence.
 * @param <A>
 *          The type of alphabet to use.
 */
public interface IGappedSequence<S extends ISymbol, A extends IGappedSequenceAlphabet<S>> extends ISequence<S, A> {

  /**
   * @param startPos
   * @param endPos
   * @return The subsequence of the associated and includes the gaps at the beginning and end.
   */
  public ISequence<S, A> gappedSubSequence(int startPos, int endPos);

  /**
   * Returns the symbols with the alphabet's gap symbols left in place, so positions follow the
   * gapped layout.
   */
  public S[] getSymbolsIncludingGaps();
}
