package de.cysalix.bioinformatik.cama;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.biojava.bio.seq.io.CharacterTokenization;
import org.biojava.bio.symbol.AlphabetManager;
import org.biojava.bio.symbol.SimpleAlphabet;
import org.biojava.bio.symbol.Symbol;

public class GenericTools {


	/**
	 * Creates an Alphabet with the given symbols. The characters '-', '.' and ' '
	 * are bound to the gap symbol.
	 * 
	 * @param symbols the symbols of the alphabet.
	 * @param caseSensitive flag true if the alphabet shall be case sensitive
	 * @return the simple alphabet
	 */
	public static SimpleAlphabet createAlphabet(char[] symbols, boolean caseSensitive) {
		Set<Symbol> s = new HashSet<Symbol>(symbols.length);
		Map<Character, Symbol> m = new HashMap<Character, Symbol>();
		for (int i = 0; i < symbols.length; i++) {
			Symbol sym = AlphabetManager.createSymbol(String.valueOf(symbols[i]));
			s.add(sym);
			m.put(symbols[i], sym);
		}
		SimpleAlphabet alphabet = new SimpleAlphabet(s);
		CharacterTokenization tokenization = new CharacterTokenization(alphabet, caseSensitive);
		for (Character c : m.keySet()) {
			tokenization.bindSymbol(m.get(c), c);
		}
		tokenization.bindSymbol(alphabet.getGapSymbol(), '-');
		tokenization.bindSymbol(alphabet.getGapSymbol(), '.');
		tokenization.bindSymbol(alphabet.getGapSymbol(), ' ');
		alphabet.putTokenization("token", tokenization);
		return alphabet;
	}

}
