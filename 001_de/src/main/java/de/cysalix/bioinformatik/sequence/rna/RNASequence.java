package de.cysalix.bioinformatik.sequence.rna;

import de.cysalix.bioinformatik.foursale_cmd.LetterAlphabet12;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.SecondaryStructure;

import java.util.Map;

/**
 * An RNA sequence together with its secondary structure. Both are aligned column for column and
 * carry the same name; the two objects are kept for the lifetime of the RNASequence, so
 * alignments holding them edit this sequence.
 */
public class RNASequence {

	private Sequence sequence;

	private SecondaryStructure structure;

	/**
	 * @param sequence the residues
	 * @param structure the dot-bracket structure of the residues
	 */
	public RNASequence(Sequence sequence, String structure) {
		this.sequence = sequence;
		this.structure = new SecondaryStructure(sequence.getName(), structure);
	}

	public String getName() {
		return sequence.getName();
	}

	public void setName(String name) {
		sequence.setName(name);
		structure.setName(name);
	}

	public Sequence getSequence() {
		return sequence;
	}

	public SecondaryStructure getStructure() {
		return structure;
	}

	/**
	 * Encodes each column, residue and structure character together, in the 12-letter code
	 * (LetterAlphabet12); residues other than A, C, G, T and U count as N, and a gap stays '-'.
	 * 
	 * @return a new sequence of the same name holding the code
	 */
	public Sequence getEncodedSequence() {
		Map<String, String> code = new LetterAlphabet12().getCode();
		StringBuilder encoded = new StringBuilder();
		for (int i = 0; i < sequence.length(); i++) {
			char c = Character.toUpperCase(sequence.charAt(i));
			String key = c == '-' ? "--" : ("ACGTU".indexOf(c) < 0 ? 'N' : c) + "" + structure.charAt(i);
			encoded.append(code.getOrDefault(key, "-"));
		}
		return new Sequence(getName(), encoded.toString());
	}

	/**
	 * @return a new RNASequence with its own sequence and structure objects
	 */
	public RNASequence copy() {
		return new RNASequence(new Sequence(getName(), sequence.getAlignedSequence()), structure.getAlignedSequence());
	}
}
