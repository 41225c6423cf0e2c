/*
 * Keeps an RNA sequence alignment and its secondary-structure alignment in step, and derives a
 * consensus structure from them. Both alignments are filled row by row from the same RNASequence
 * list, and row i of each belongs to element i of that list. Every add, remove and move goes to
 * the list and to both alignments at the same index. Character edits made on either alignment are
 * mirrored into the other through the private SynchronizedAlignment subclass. Consensus pairs are
 * chosen by majority vote over each structure column and over the partner column each row's
 * bracket points to.
 */
package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.CombinedMatcher;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.cbc.CBCMatrix;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public class SequenceStructureAlignment {

	/**
	 * The caller's list itself is stored and later returned by getSequences, so changes made to it
	 * directly do not reach the two alignments.
	 */
	private ArrayList<RNASequence> rnaSequences;
	private SynchronizedAlignment sequenceAlignment;
	private SynchronizedAlignment structureAlignment;

	public SequenceStructureAlignment(ArrayList<RNASequence> sequences) {
		this.rnaSequences = sequences;
		sequenceAlignment = new SynchronizedAlignment();
		structureAlignment = new SynchronizedAlignment();
		sequenceAlignment.setAlphabet(SequenceAlphabet.RNA);
		structureAlignment.setAlphabet(SequenceAlphabet.RNA_STRUCTURE);
		for (RNASequence sequence : sequences) {
			sequenceAlignment.addSequence(sequence.getSequence());
			structureAlignment.addSequence(sequence.getStructure());
		}
		// The links are set only after both alignments are filled, so adding rows here is never
		// mirrored; each alignment gets its own rows from the loop.
		sequenceAlignment.setAlignmentToSync(structureAlignment);
		structureAlignment.setAlignmentToSync(sequenceAlignment);
	}

	/**
	 * SynchronizedAlignment does not mirror addSequence, so the row goes to each alignment
	 * explicitly at the same pos to keep row indices matching the list.
	 */
	public void addSequence(int pos, RNASequence sequence) {
		this.rnaSequences.add(pos, sequence);
		this.sequenceAlignment.addSequence(pos, sequence.getSequence());
		this.structureAlignment.addSequence(pos, sequence.getStructure());
	}

	public void removeSequence(int pos) {
		this.rnaSequences.remove(pos);
		this.sequenceAlignment.removeSequence(pos);
		this.structureAlignment.removeSequence(pos);
	}

	/**
	 * Runs each pattern on its own alignment and pairs the i-th sequence matcher with the i-th
	 * structure matcher; the result length comes from the sequence side.
	 */
	public CombinedMatcher[] match(String regexSequence, String regexStructure) {
		Matcher[] sequenceM = this.sequenceAlignment.match(regexSequence);
		Matcher[] structureM = this.structureAlignment.match(regexStructure);
		CombinedMatcher[] matcher = new CombinedMatcher[sequenceM.length];
		for (int i = 0; i < matcher.length; i++) {
			matcher[i] = new CombinedMatcher(sequenceM[i], structureM[i]);
		}

		return matcher;
	}

	/**
	 * The list removes first and then inserts at to, so to is an index in the shortened list; both
	 * alignments are then told to make the same move.
	 */
	public void moveSequence(int from, int to) {
		RNASequence seq = rnaSequences.get(from);
		rnaSequences.remove(from);
		rnaSequences.add(to, seq);
		sequenceAlignment.moveSequence(from, to);
		structureAlignment.moveSequence(from, to);
	}

	public CBCMatrix getCBCMatrix() {
		return new CBCMatrix(this);
	}

	/**
	 * The consensus carries an empty residue sequence named "Consensus" and only the aligned
	 * consensus bracket string as its structure.
	 */
	public RNASequence consensusRNASequence(double value) {

		return new RNASequence(new Sequence("Consensus", ""), this.consensusSecondaryStructure(value).getAlignedSequence());
	}

	/**
	 * Entries stay '\0' until set, so a column is handled only if an earlier column has not
	 * already written its closing bracket there.
	 */
	public SecondaryStructure consensusSecondaryStructure(double value) {
		char[] secondaryChars = new char[this.structureAlignment.length()];

		for (int column = 0; column < this.structureAlignment.length(); column++) {

			char[] col = this.structureAlignment.getColumn(column);
			char c = secondaryChars[column];

			// columns already assigned (e.g. as closing bracket of an earlier pair) are skipped
			if (c != '.' && c != '-' && c != ')' && c != '(') {
				int charCount = 0;
				int colPos = -1;
				int colPosCount = 0;

				HashMap<Character, Integer> chars = new HashMap<Character, Integer>();
				HashMap<Integer, Integer> cols = new HashMap<Integer, Integer>();
				SecondaryStructure currentStructure = null;
				for (int i = 0; i < col.length; i++) {
					char current = col[i];

					if (!chars.containsKey(current)) {
						chars.put(current, 0);
					}
					int currentCount = chars.get(current) + 1;
					chars.put(current, currentCount);
					// Strict comparison means that on a tie the character that first reached the
					// top count wins.
					if (currentCount > charCount) {
						c = current;
						charCount = currentCount;
					}

					if (current == '(') {
						// Row i of the structure column is matched to list element i, which only
						// holds because add, remove and move keep the list and alignments in the
						// same order.
						currentStructure = this.rnaSequences.get(i).getStructure();
						int corr = currentStructure.correspondingBracketPosition(column);
						if (!cols.containsKey(corr)) {
							cols.put(corr, 0);
						}
						int currentColCount = cols.get(corr) + 1;
						cols.put(corr, currentColCount);
						if (currentColCount > colPosCount) {
							colPos = corr;
							colPosCount = currentColCount;
						}
					}
				}
				// Example with 4 rows, value 0.5, column chars '(','(','(','.' and partners
				// 20,20,21: charCount 3 gives 0.75 and colPosCount 2 gives 0.5, both pass, so this
				// column gets '(' and column 20 gets ')'.
				if (c == '(') {
					if ((double) charCount / (double) col.length >= value) {
						if ((double) colPosCount / (double) col.length >= value) {
							// A negative partner position from correspondingBracketPosition would
							// leave colPos below zero; the column then becomes unpaired.
							if (colPos >= 0) {
								secondaryChars[column] = '(';
								secondaryChars[colPos] = ')';
							} else {
								secondaryChars[column] = '.';
							}
						} else {
							secondaryChars[column] = '.';
						}
					} else {
						secondaryChars[column] = '.';
					}
				} else if (c == '-') {
					secondaryChars[column] = '-';
				} else {
					secondaryChars[column] = '.';
				}
			}
		}
		return new SecondaryStructure("Consensus", String.valueOf(secondaryChars));
	}

	public ArrayList<RNASequence> getSequences() {
		return this.rnaSequences;
	}

	public MultipleAlignment getSequenceAlignment() {
		return this.sequenceAlignment;
	}

	public MultipleAlignment getStructureAlignment() {
		return this.structureAlignment;
	}

	/**
	 * Overrides only the character insert and delete operations, so only those edits are copied to
	 * the partner alignment.
	 */
	private class SynchronizedAlignment extends MultipleAlignment {

		private SynchronizedAlignment alnToSync;

		SynchronizedAlignment() {
		}

		public void setAlignmentToSync(SynchronizedAlignment alnToSync) {
			this.alnToSync = alnToSync;
		}

		@Override
		public void insertChar(char c, Rectangle rect) {
			this.insertChar(c, rect, true);
		}

		/**
		 * The partner is called with needsToSync false, so it applies the edit but does not send
		 * it back, which would otherwise recurse between the two without end.
		 */
		protected void insertChar(char c, Rectangle rect, boolean needsToSync) {
			super.insertChar(c, rect);
			if (needsToSync && this.alnToSync != null) {
				this.alnToSync.insertChar(c, rect, false);
			}
		}

		@Override
		public void insertChar(char c, int sequence, int position) {
			this.insertChar(c, sequence, position, true);
		}

		protected void insertChar(char c, int sequence, int position, boolean needsToSync) {
			super.insertChar(c, sequence, position);
			if (needsToSync && this.alnToSync != null) {
				this.alnToSync.insertChar(c, sequence, position, false);
			}
		}

		@Override
		public void delete(Rectangle rect) {
			this.delete(rect, true);
		}

		protected void delete(Rectangle rect, boolean needsToSync) {
			super.delete(rect);
			if (needsToSync && this.alnToSync != null) {
				this.alnToSync.delete(rect, false);
			}
		}

		@Override
		public void deleteChar(int sequence, int position) {
			this.deleteChar(sequence, position, true);
		}

		protected void deleteChar(int sequence, int position, boolean needsToSync) {
			super.deleteChar(sequence, position);
			if (needsToSync && this.alnToSync != null) {
				this.alnToSync.deleteChar(sequence, position, false);
			}
		}
	}
}
