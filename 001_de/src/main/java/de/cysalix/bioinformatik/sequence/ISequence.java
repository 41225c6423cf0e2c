package de.cysalix.bioinformatik.sequence;

/**
 * A sequence of symbols.
 * 
 * @param <S>
 *          The type of symbols used in this sequence.
 * @param <A>
 *          The type of alphabet to use.
 */
public interface ISequence<S extends ISymbol, A extends ISequenceAlphabet<S>> {

  public A getAlphabet();

  public void deleteSymbolAt(int position);

  public void delete(int startPos, int endPos);

  /**
   * Inserts a single symbol at position. Use insert to add an array of symbols at one position.
   */
  public void insertCharAt(S symbol, int position);

  public void insert(S[] s, int position);

  public ISequence<S, A> subSequence(int startPos, int endPos);

  public S symbolAt(int position);

  public S[] getSymbols();

  /**
   * Number of symbols, which bounds every position argument.
   */
  public int length();

}
