/*
 * A command-line program that reads DNA sequences in FASTA format from a fixed path and builds an
 * alignment and a profile HMM from them. It prints the HMM's emission matrix for index 0, then its
 * column count and its first insert and match states.
 */
package de.cysalix.bioinformatik.cama;

import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.cama.hmm.ProfileHMMTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.biojava.bio.dp.ProfileHMM;
import org.biojava.bio.dp.ScoreType;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.AlphabetManager;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

public class Test {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		File file = new File("/alignment.fasta");
		BufferedReader reader = new BufferedReader(new FileReader(file));
		FiniteAlphabet alphabet = DNATools.getDNA();
		RichSequenceIterator ri = RichSequence.IOTools.readFastaDNA(reader, null);
		List<RichSequence> sequenceOrder = new ArrayList<RichSequence>();
		Alignment alignment = BioJavaHelper.createAlignment( ri, sequenceOrder);
		ScoreType scoreType = ScoreType.PROBABILITY;
		ProfileHMM profileHMM = ProfileHMMTools.createProfile(alignment, 0.51, 1);
		AlphabetIndex index = AlphabetManager.getAlphabetIndex(alphabet);
		DoubleMatrix2D matrix = ProfileHMMTools.getEmissionMatrix(profileHMM,0, index);
		// Each matrix row prints as space-separated values on one line, with a trailing space
		// before the line break.
		for (int i =0; i < matrix.rows(); i++){
			for (int j =0; j < matrix.columns(); j++){
				System.out.print(matrix.getQuick(i, j) + " ");
			}
			System.out.println();
		}
		// These three lines print the model's column count and the insert and match states at
		// index 0.
		System.out.println(profileHMM.columns());
		System.out.println(profileHMM.getInsert(0));
		System.out.println(profileHMM.getMatch(0));
	}

}
