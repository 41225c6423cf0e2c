package de.cysalix.bioinformatik.cama;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.sequence.Sequence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.biojava.bio.BioError;
import org.biojava.bio.BioException;
import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.alignment.SimpleAlignment;
import org.biojava.bio.seq.io.SymbolTokenization;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.Symbol;
import org.biojava.bio.symbol.SymbolList;
import org.biojava.utils.Unchangeable;
import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

/**
 * Conversions between BioJava and CAMA's own alignment types, and the symbol index of the Fisher
 * calculation.
 */
public class BioJavaHelper {

	/**
	 * Indexes the symbols of getAllSymbols: the atomic symbols of the alphabet first (0 to
	 * size() - 1), then the ambiguity and gap symbols.
	 */
	private static class NonatomicAlphabetIndex extends Unchangeable implements AlphabetIndex,
			Serializable {

		private static final long serialVersionUID = 4216370218823164085L;

		private FiniteAlphabet alphabet;

		private List<Symbol> symbols;

		public NonatomicAlphabetIndex(FiniteAlphabet alphabet) {
			this.alphabet = alphabet;
			this.symbols = new ArrayList<Symbol>(getAllSymbols(alphabet));
		}

		public FiniteAlphabet getAlphabet() {
			return alphabet;
		}

		public int indexForSymbol(Symbol symbol) throws IllegalSymbolException {
			int index = symbols.indexOf(symbol);
			if (index < 0)
				throw new IllegalSymbolException("Symbol " + symbol.getName() + " not indexed");
			return index;
		}

		public Symbol symbolForIndex(int index) throws IndexOutOfBoundsException {
			return symbols.get(index);
		}
	}

	/**
	 * Creates a serializable index over all symbols that the alphabet's tokenization "token"
	 * reads, atomic or not.
	 */
	public static AlphabetIndex createNonatomicAlphabetIndex(FiniteAlphabet alphabet) {
		return new NonatomicAlphabetIndex(alphabet);
	}

	/**
	 * Gets the atomic symbols of the alphabet, in its order, followed by every other symbol
	 * (ambiguity symbols, gaps) that its tokenization "token" reads from a single character.
	 */
	public static Set<Symbol> getAllSymbols(FiniteAlphabet alphabet) {
		Set<Symbol> symbols = new LinkedHashSet<Symbol>();
		for (Iterator i = alphabet.iterator(); i.hasNext();)
			symbols.add((Symbol) i.next());
		try {
			SymbolTokenization tokenization = alphabet.getTokenization("token");
			for (char c = 0; c < Character.MAX_VALUE; c++) {
				try {
					symbols.add(tokenization.parseToken(String.valueOf(c)));
				} catch (IllegalSymbolException e) {
					// character not bound
				}
			}
		} catch (BioException e) {
			throw new BioError(e);
		}
		return symbols;
	}

	/**
	 * Converts a BioJava alignment into a MultipleAlignment whose row i is the sequence labelled
	 * labelOrder[i].
	 */
	public static MultipleAlignment convertAlignment(Alignment alignment, Object[] labelOrder) {
		ArrayList<Sequence> sequences = new ArrayList<Sequence>();
		for (Object label : labelOrder)
			sequences.add(new Sequence((String) label, alignment.symbolListForLabel(
					(String) label).seqString()));
		return new MultipleAlignment(sequences);
	}

	/**
	 * Reads all sequences of the iterator into an alignment labelled by sequence name, and adds
	 * them to sequenceOrder in the order read.
	 */
	public static Alignment createAlignment(RichSequenceIterator sequences,
			List<RichSequence> sequenceOrder) throws BioException {
		Map<String, SymbolList> map = new LinkedHashMap<String, SymbolList>();
		while (sequences.hasNext()) {
			RichSequence sequence = sequences.nextRichSequence();
			sequenceOrder.add(sequence);
			map.put(sequence.getName(), sequence);
		}
		return new SimpleAlignment(map);
	}
}
