package de.cysalix.bioinformatik.structure.clustal;

import de.cysalix.bioinformatik.foursale_cmd.FastaSequence;
import de.cysalix.bioinformatik.foursale_cmd.LetterAlphabet12;
import de.cysalix.bioinformatik.foursale_cmd.XFastaSequence;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;

/**
 * A sequence in the 12-letter code of RNASequence.getEncodedSequence, e.g. as aligned by ClustalW.
 */
public class EncodedSequence {

	private Sequence sequence;

	public EncodedSequence(Sequence sequence) {
		this.sequence = sequence;
	}

	/**
	 * Decodes every letter into residue and structure character ('-' into a gap in both); T and U
	 * share their codes and decode as U.
	 */
	public RNASequence getRNASequence() {
		XFastaSequence decoded = new FastaSequence(sequence.getName(), sequence.getAlignedSequence())
				.getXFastaSequence(new LetterAlphabet12().getCode());
		return new RNASequence(new Sequence(decoded.getHeader(), decoded.getSequence()), decoded.getStructure());
	}
}
