package de.cysalix.bioinformatik.sequence;

import java.util.Set;

/**
 * An alphabet used for basic sequences.
 * 
 * @param <S>
 *          The type of symbols used in the alphabet.
 */
public interface ISequenceAlphabet<S extends ISymbol> {

  /**
   * Tells whether a symbol belongs to this alphabet.
   */
  public boolean isAllowedSymbol(S symbol);

  public Set<S> getSymbols();
}
