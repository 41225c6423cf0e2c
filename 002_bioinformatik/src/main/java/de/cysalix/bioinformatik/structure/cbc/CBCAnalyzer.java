/*
 * Decides whether a bracket pair is a compensatory base change by reading the bases at the pair's
 * opening and closing positions in both sequences and looking the four characters up in a fixed
 * table. The RNASequence overload only unwraps to the Sequence overload, and both sequences are
 * read at the same positions.
 */
package de.cysalix.bioinformatik.structure.cbc;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.BracketPair;

/**
 * Helper class analyzing if a given bracket pair is a compensatory base
 * change between two sequences
 */
public class CBCAnalyzer {
	/**
	 * Each row is read as opening base in A, closing base in A, opening base in B, closing base in
	 * B; comparison is exact and case-sensitive.
	 */
	private static char[][] CBC_TABLE = { { 'A', 'U', 'U', 'A' },{ 'A', 'T', 'T', 'A' },{ 'A', 'U', 'C', 'G' },
		{ 'A', 'T', 'C', 'G' },{ 'A', 'U', 'G', 'C' },{ 'A', 'T', 'G', 'C' },{ 'G', 'U', 'U', 'A' },
		{ 'G', 'T', 'T', 'A' },{ 'G', 'U', 'C', 'G' },{ 'G', 'T', 'C', 'G' },{ 'G', 'U', 'U', 'G' },
		{ 'G', 'T', 'T', 'G' },{ 'G', 'C', 'A', 'U' },{ 'G', 'C', 'A', 'T' },{ 'G', 'C', 'U', 'A' },
		{ 'G', 'C', 'T', 'A' },{ 'G', 'C', 'C', 'G' },{ 'U', 'A', 'A', 'U' },{ 'T', 'A', 'A', 'T' },
		{ 'U', 'A', 'G', 'C' },{ 'T', 'A', 'G', 'C' },{ 'U', 'A', 'C', 'G' },{ 'T', 'A', 'C', 'G' },
		{ 'C', 'G', 'U', 'A' },{ 'C', 'G', 'T', 'A' },{ 'C', 'G', 'A', 'U' },{ 'C', 'G', 'A', 'T' },
		{ 'C', 'G', 'G', 'C' },{ 'U', 'G', 'A', 'U' },{ 'T', 'G', 'A', 'T' },{ 'U', 'G', 'G', 'C' },
		{ 'T', 'G', 'G', 'C' },{ 'U', 'G', 'G', 'U' },{ 'T', 'G', 'G', 'T' },{ 'A', 'T', 'T', 'G' },
		{ 'A', 'U', 'U', 'G' },{ 'C', 'G', 'G', 'T' },{ 'C', 'G', 'G', 'U' },{ 'G', 'C', 'T', 'G' },
		{ 'G', 'C', 'U', 'G' },{ 'T', 'A', 'G', 'T' },{ 'U', 'A', 'G', 'U' } };
	
	public static boolean isCBC(BracketPair pair, RNASequence seqA, RNASequence seqB){
		return isCBC(pair,seqA.getSequence(),seqB.getSequence());
	}
	public static boolean isCBC(BracketPair pair, Sequence seqA, Sequence seqB){
		for (int i = 0; i < CBC_TABLE.length; i++) {
			// Both bracket positions must be valid indices in both sequences.
			char openA  = seqA.charAt(pair.getOpenedBracketPosition());
			char closedA = seqA.charAt(pair.getClosedBracketPosition());
			
			char openB  = seqB.charAt(pair.getOpenedBracketPosition());
			char closedB = seqB.charAt(pair.getClosedBracketPosition());
			
			char[] cbc = CBC_TABLE[i];
			if (cbc[0] == openA && cbc[1]==closedA &&
				cbc[2] == openB && cbc[3]==closedB)
				return true;
		}
		// Reached only when no row matches all four characters.
		return false;
	}
}
