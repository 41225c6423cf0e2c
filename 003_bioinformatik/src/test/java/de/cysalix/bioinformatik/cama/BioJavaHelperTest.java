/*
 * Tests the helpers that extend a DNA alphabet index with ambiguity symbols and how that index
 * feeds Fisher scoring. A profile HMM built from a three-sequence FASTA alignment gives the
 * emission matrix and FisherScoring input. The checks are that an ambiguity symbol's emission and
 * Fisher terms are shared out among the nucleotides it matches.
 */
package de.cysalix.bioinformatik.cama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.ca.ext.alignment.io.AlignmentReaderTest;
import de.cysalix.bioinformatik.cama.hmm.FisherScoring;
import de.cysalix.bioinformatik.cama.hmm.ProfileHMMTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.Iterator;

import org.biojava.bio.dp.ProfileHMM;
import org.biojava.bio.program.sax.FastaSequenceSAXParser;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.Symbol;
import org.biojava.bio.symbol.SymbolList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BioJavaHelperTest {

	@TempDir
	Path dir;

	@Test
	void indexHoldsAtomicSymbolsFirstThenAmbiguities() throws Exception {
		AlphabetIndex index = BioJavaHelper.createNonatomicAlphabetIndex(DNATools.getDNA());
		// 4 nucleotides, 11 ambiguity symbols and 2 gaps
		assertEquals(17, BioJavaHelper.getAllSymbols(DNATools.getDNA()).size());
		// The four plain nucleotides take indices 0 to 3.
		for (Iterator i = DNATools.getDNA().iterator(); i.hasNext();)
			assertTrue(index.indexForSymbol((Symbol) i.next()) < 4);
		int n = index.indexForSymbol(DNATools.n());
		assertTrue(n >= 4 && n < 17);
		assertSame(DNATools.n(), index.symbolForIndex(n));

		// After a serialization round trip the index still resolves to the same alphabet and
		// symbol instances, which assertSame checks.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(index);
		AlphabetIndex read = (AlphabetIndex) new ObjectInputStream(new ByteArrayInputStream(bytes
				.toByteArray())).readObject();
		assertSame(DNATools.getDNA(), read.getAlphabet());
		assertSame(index.symbolForIndex(2), read.symbolForIndex(2));
	}

	/**
	 * An ambiguity symbol emits with the summed probability of the symbols it matches, and its
	 * Fisher terms go to each of them.
	 */
	@Test
	void fisherScoresSpreadAmbiguitiesOverTheirMatches() throws Exception {
		// The sequences have length 4 and no gaps, so with a threshold of 0.51 every column is a
		// match column: 4 HMM columns, pseudocount 1.
		ProfileHMM hmm = ProfileHMMTools.createProfile(AlignmentReaderTest.reader(dir,
				">a\nACGT\n>b\nACGA\n>c\nTCGA\n", new FastaSequenceSAXParser()).readAlignment(), 0.51, 1);
		AlphabetIndex index = BioJavaHelper.createNonatomicAlphabetIndex(DNATools.getDNA());
		DoubleMatrix2D match = ProfileHMMTools.getEmissionMatrix(hmm, 0, index);
		int a = index.indexForSymbol(DNATools.a()), t = index.indexForSymbol(DNATools.t());
		// W is the IUPAC symbol for A or T.
		int w = index.indexForSymbol(DNATools.getDNA().getTokenization("token").parseToken("w"));
		assertEquals(17, match.rows());
		// Column 4 is the last match column, where the sequences have T, A and A.
		assertEquals(match.get(a, 4) + match.get(t, 4), match.get(w, 4), 1e-12);

		FisherScoring scoring = new FisherScoring(hmm, index);
		SymbolList plain = DNATools.createDNA("acga"), ambiguous = DNATools.createDNA("acgw");
		DoubleMatrix1D p = scoring.matchFisherVector(new SymbolList[] { plain });
		DoubleMatrix1D q = scoring.matchFisherVector(new SymbolList[] { ambiguous });
		// That is 4 match columns times 4 nucleotides; column 4's entries start at offset 12 plus
		// the symbol index.
		assertEquals(16, q.size());
		// w on column 4 adds terms to a and t, plain a only to a
		assertTrue(q.get(12 + t) > p.get(12 + t));
	}
}
