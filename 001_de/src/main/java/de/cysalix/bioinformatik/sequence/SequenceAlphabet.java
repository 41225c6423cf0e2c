package de.cysalix.bioinformatik.sequence;

/**
 * The characters a kind of alignment holds, gap '-' included.
 */
public enum SequenceAlphabet {

	RNA("ACGUTRYWSMKHBVDN-"), RNA_STRUCTURE("().-"), NUCLEOTIDES("ACGTURYWSMKHBVDNX-");

	private final String symbols;

	SequenceAlphabet(String symbols) {
		this.symbols = symbols;
	}

	public boolean contains(char c) {
		return symbols.indexOf(Character.toUpperCase(c)) >= 0;
	}
}
