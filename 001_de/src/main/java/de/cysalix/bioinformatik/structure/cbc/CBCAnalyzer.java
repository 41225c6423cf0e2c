/*
 * Decides whether the base pair at one opening and one closing position counts as a CBC between
 * two sequences. It reads the four characters at those positions, two from each sequence, and
 * looks them up in a fixed table of accepted combinations. The RNASequence overload unwraps both
 * arguments to their plain Sequence and delegates.
 */
package de.cysalix.bioinformatik.structure.cbc;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.BracketPair;

public class CBCAnalyzer {

    /**
     * Each row is {open base in A, closed base in A, open base in B, closed base in B}. A pair
     * matches only when all four chars are equal, so lower-case letters, T or gap characters never
     * match.
     */
    private static char[][] CBC_TABLE = { { 'A', 'U', 'U', 'A' },
            { 'A', 'U', 'C', 'G' }, { 'A', 'U', 'G', 'C' },
            { 'G', 'U', 'U', 'A' }, { 'G', 'U', 'C', 'G' },
            { 'G', 'U', 'U', 'G' }, { 'G', 'C', 'A', 'U' },
            { 'G', 'C', 'U', 'A' }, { 'G', 'C', 'C', 'G' },
            { 'U', 'A', 'A', 'U' }, { 'U', 'A', 'G', 'C' },
            { 'U', 'A', 'C', 'G' }, { 'C', 'G', 'U', 'A' },
            { 'C', 'G', 'A', 'U' }, { 'C', 'G', 'G', 'C' },
            { 'U', 'G', 'A', 'U' }, { 'U', 'G', 'G', 'C' },
            { 'U', 'G', 'G', 'U' } };

    public static boolean isCBC(BracketPair pair, RNASequence seqA,
            RNASequence seqB) {
        return isCBC(pair, seqA.getSequence(), seqB.getSequence());
    }

    /**
     * Returns true at the first of the 18 rows that matches, and false if none does. For example,
     * G…C in seqA and U…A in seqB hits row {'G','C','U','A'}, so the result is true.
     */
    public static boolean isCBC(BracketPair pair, Sequence seqA, Sequence seqB) {
        for (int i = 0; i < CBC_TABLE.length; i++) {
            // These four reads do not depend on i, so every pass of the loop compares the same
            // characters against the next row.
            char openA = seqA.charAt(pair.getOpenedBracketPosition());
            char closedA = seqA.charAt(pair.getClosedBracketPosition());
            char openB = seqB.charAt(pair.getOpenedBracketPosition());
            char closedB = seqB.charAt(pair.getClosedBracketPosition());
            char[] cbc = CBC_TABLE[i];
            if (cbc[0] == openA && cbc[1] == closedA && cbc[2] == openB
                    && cbc[3] == closedB) {
                return true;
            }
        }
        return false;
    }
}
