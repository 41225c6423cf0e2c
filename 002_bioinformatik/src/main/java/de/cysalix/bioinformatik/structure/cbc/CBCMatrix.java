/*
 * Precomputes, for every pair of sequences i < j, the bracket pairs that occur identically in both
 * aligned structures and whose bases CBCAnalyzer accepts as a CBC. Results are kept in a table
 * keyed by Point(i, j) and built once in the constructor, so later edits to the alignment are not
 * reflected. getCBCs answers for either argument order.
 */
package de.cysalix.bioinformatik.structure.cbc;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.BracketPair;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class CBCMatrix {

	private SequenceStructureAlignment alignment;

	private Hashtable<Point, ArrayList<BracketPair>> cbcs;

	public CBCMatrix(SequenceStructureAlignment alignment) {
		this.alignment = alignment;

		cbcs = new Hashtable<Point, ArrayList<BracketPair>>();

		MultipleAlignment sequenceAln = alignment.getSequenceAlignment();
		MultipleAlignment structureAln = alignment.getStructureAlignment();
		for (int i = 0; i < sequenceAln.getSequenceCount(); i++) {
			// j starts at i + 1, so each unordered pair is computed once: 4 sequences give 6
			// entries and no diagonal.
			for (int j = i + 1; j < sequenceAln.getSequenceCount(); j++) {
				// for each bracket pair in structure i
				// get the pair at the same position in structure j if available
				ArrayList<BracketPair> cbcList = new ArrayList<BracketPair>();
				// Row i of the structure alignment and row i of the sequence alignment are taken
				// to be the same sequence.
				SecondaryStructure structI = (SecondaryStructure) structureAln.getSequence(i);
				SecondaryStructure structJ = (SecondaryStructure) structureAln.getSequence(j);
				Sequence seqI = sequenceAln.getSequence(i);
				Sequence seqJ = sequenceAln.getSequence(j);

				Iterator<BracketPair> it = structI.bracketPairIterator();
				while (it.hasNext()) {
					BracketPair bp = it.next();
					BracketPair cbp = structJ.bracketPairAt(bp.getOpenedBracketPosition());
					if (cbp != null) {
						// bp is a pair in structure[i] and structure[j]
						// now determine if this bp is a CBC
						if (cbp.equals(bp)) {
							if (CBCAnalyzer.isCBC(bp, seqI, seqJ)) {
								cbcList.add(bp);
							}
						}
					}
				}
				// Stored even when empty, so every pair i < j has an entry.
				cbcs.put(new Point(i, j), cbcList);
			}
		}

	}

	public RNASequence getSequence(int pos) {
		return alignment.getSequences().get(pos);
	}

	public BracketPair[] getCBCs(int seqA, int seqB) {
		if (cbcs == null)
			return new BracketPair[0];
		// Ordering the indices makes (3, 1) and (1, 3) hit the same key; the diagonal has no entry
		// and yields an empty array.
		ArrayList<BracketPair> pairs = cbcs.get(new Point(Math.min(seqA,
				seqB), Math.max(seqA, seqB)));
		if (pairs == null)
			return new BracketPair[0];
		return pairs.toArray(new BracketPair[0]);
	}

	public Dimension getSize() {
		return new Dimension(alignment.getSequenceAlignment()
				.getSequenceCount(), alignment.getSequenceAlignment()
				.getSequenceCount());
	}
}
