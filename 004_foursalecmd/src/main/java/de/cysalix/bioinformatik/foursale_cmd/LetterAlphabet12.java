/*
 * Builds a fixed table from two-character keys (a sequence letter followed by a structure symbol
 * '(', ')' or '.') to one-letter codes; the gap pair "--" maps to "-" so alignment gaps pass
 * through.
 */
package de.cysalix.bioinformatik.foursale_cmd;

import java.util.HashMap;
import java.util.Map;

public class LetterAlphabet12 {

	private Map<String, String> mapping;
	
	public LetterAlphabet12() {
		this.mapping = new HashMap<String, String>();
		
		this.mapping.put("--", "-");
		
		this.mapping.put("A(", "A");
		this.mapping.put("A)", "R");
		this.mapping.put("A.", "N");
		// T and U share the codes I, L and K, so a reverse lookup by value is ambiguous until one
		// set is removed.
		this.mapping.put("T(", "I");
		this.mapping.put("T)", "L");
		this.mapping.put("T.", "K");
		this.mapping.put("U(", "I");
		this.mapping.put("U)", "L");
		this.mapping.put("U.", "K");
		this.mapping.put("C(", "D");
		this.mapping.put("C)", "C");
		this.mapping.put("C.", "Q");
		this.mapping.put("G(", "E");
		this.mapping.put("G)", "G");
		this.mapping.put("G.", "H");
		this.mapping.put("N(", "Y");
		this.mapping.put("N)", "Z");
		this.mapping.put("N.", "X");
	}
	
	/**
	 * @return a mapping of sequence/structure pairs to single letter amino acid code.
	 */
	public Map<String, String> getCode() {
		// Returns the live map, not a copy, so the T entries that FastaSequence.getXFastaSequence
		// removes stay removed for later callers.
		return this.mapping;
	}
}
