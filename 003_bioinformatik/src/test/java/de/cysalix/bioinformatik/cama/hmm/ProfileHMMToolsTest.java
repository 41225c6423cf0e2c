/*
 * Tests ProfileHMMTools on a four-sequence DNA alignment read through AlignmentReaderTest's reader
 * with the FASTA SAX parser. The tests check the column mask at two thresholds, the number of
 * profile columns, and the transition and emission matrices against counts plus a pseudocount of
 * 1. The transition matrices have a row for each of the three targets (match, insert, delete) and
 * a column for the begin state and for each match column.
 */
package de.cysalix.bioinformatik.cama.hmm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.ca.ext.alignment.io.AlignmentReader;
import de.cysalix.bioinformatik.ca.ext.alignment.io.AlignmentReaderTest;

import java.nio.file.Path;

import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.dp.ProfileHMM;
import org.biojava.bio.program.sax.FastaSequenceSAXParser;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.AlphabetManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileHMMToolsTest {

	@TempDir
	Path dir;

	/** Column 3 has residues in 2 of 4 sequences: an insert column at 0.51. */
	static final String ALIGNMENT = ">a\nAC-GT\n>b\nAC-GA\n>c\nACTG-\n>d\nA-TGT\n";

	static Alignment read(Path dir) throws Exception {
		return AlignmentReaderTest.reader(dir, ALIGNMENT, new FastaSequenceSAXParser()).readAlignment();
	}

	@Test
	void profileHasOneColumnPerMatchColumn() throws Exception {
		Alignment alignment = read(dir);
		// Column 3 has 2/4 = 0.5 residues, so it fails at 0.51 and passes at 0.5; the threshold is
		// therefore inclusive.
		assertArrayEquals(new boolean[] { true, true, false, true, true }, ProfileHMMTools
				.profileColumnMask(alignment, 0.51));
		assertArrayEquals(new boolean[] { true, true, true, true, true }, ProfileHMMTools
				.profileColumnMask(alignment, 0.5));
		// Four true entries in the 0.51 mask give four columns.
		assertEquals(4, ProfileHMMTools.createProfile(alignment, 0.51, 1).columns());
	}

	@Test
	void transitionMatricesCountThePaths() throws Exception {
		ProfileHMM hmm = ProfileHMMTools.createProfile(read(dir), 0.51, 1);
		DoubleMatrix2D match = ProfileHMMTools.getTransitionMatrix(hmm, 0);
		DoubleMatrix2D delete = ProfileHMMTools.getTransitionMatrix(hmm, 2);
		assertEquals(3, match.rows());
		// Five columns: the begin state plus four match columns.
		assertEquals(5, match.columns());
		// begin: all four go to match 1; counts plus pseudocount 1 over three targets
		assertColumn(match, 0, 5 / 7.0, 1 / 7.0, 1 / 7.0);
		// match 1: three to match 2, d to delete 2
		assertColumn(match, 1, 4 / 7.0, 1 / 7.0, 2 / 7.0);
		// match 2: a, b to match 3, c to insert 2
		assertColumn(match, 2, 3 / 6.0, 2 / 6.0, 1 / 6.0);
		// last match: three to the end, nothing to delete
		assertColumn(match, 4, 4 / 5.0, 1 / 5.0, 0);
		assertColumn(delete, 0, 0, 0, 0);
		// Only d passes delete 2, and it goes on to insert 2. That gives counts 0, 1 and 0, which
		// become (0+1)/4, (1+1)/4 and (0+1)/4.
		assertColumn(delete, 2, 1 / 4.0, 2 / 4.0, 1 / 4.0);
		// Insert 2 (matrix 1): c and d both go on to match 3, so (2+1)/5 for match and 1/5 each
		// for insert and delete.
		assertColumn(ProfileHMMTools.getTransitionMatrix(hmm, 1), 2, 3 / 5.0, 1 / 5.0, 1 / 5.0);
	}

	@Test
	void emissionMatrixHasOneRowPerIndexedSymbol() throws Exception {
		ProfileHMM hmm = ProfileHMMTools.createProfile(read(dir), 0.51, 1);
		AlphabetIndex index = AlphabetManager.getAlphabetIndex(DNATools.getDNA());
		DoubleMatrix2D match = ProfileHMMTools.getEmissionMatrix(hmm, 0, index);
		DoubleMatrix2D insert = ProfileHMMTools.getEmissionMatrix(hmm, 1, index);
		assertEquals(4, match.rows());
		assertEquals(5, match.columns());
		int a = index.indexForSymbol(DNATools.a()), t = index.indexForSymbol(DNATools.t());
		assertEquals(0, match.viewColumn(0).zSum());
		// All four sequences have A in match 1, so (4+1)/(4+4) = 5/8, while T gets (0+1)/8.
		assertEquals(5 / 8.0, match.get(a, 1), 1e-9);
		assertEquals(1 / 8.0, match.get(t, 1), 1e-9);
		// insert 2 emitted T twice
		assertEquals(3 / 6.0, insert.get(t, 2), 1e-9);
		// Nothing is inserted after the begin state, yet this column still sums to 1 because the
		// pseudocounts alone make up a distribution.
		assertEquals(1, insert.viewColumn(0).zSum(), 1e-9);
	}

	static void assertColumn(DoubleMatrix2D matrix, int column, double... expected) {
		for (int t = 0; t < expected.length; t++)
			assertEquals(expected[t], matrix.get(t, column), 1e-9, "row " + t);
	}
}
