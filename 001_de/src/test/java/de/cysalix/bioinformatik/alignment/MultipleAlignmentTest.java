/*
 * Exercises MultipleAlignment on its own, with no view: gapped and ungapped coordinates, column
 * reads and per-row regex matching, change events with their adjusting flag, AlignmentEdit undo
 * and redo, row moves under a visibility model, and the paired sequence and structure rows of
 * SequenceStructureAlignment. Each test builds its own alignment through the helper below, so no
 * state passes between tests.
 */
package de.cysalix.bioinformatik.alignment;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.visibility.SequenceVisibilityModel;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.CombinedMatcher;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

class MultipleAlignmentTest {

	/**
	 * Rows are named s0, s1, … from the list size before each add, so names follow argument order.
	 */
	private static MultipleAlignment alignment(String... rows) {
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		for (String row : rows)
			seqs.add(new Sequence("s" + seqs.size(), row));
		return new MultipleAlignment(seqs);
	}

	@Test
	void gappedCoordinatesAndMatchColumns() {
		// The rows differ in length (5 and 4); length() reports the longer, and makeEqualLength
		// pads row 1 with a trailing gap.
		MultipleAlignment ma = alignment("AC-GU", "A-CG");
		assertEquals("ACGU", ma.getSequence(0).getSequence());
		assertEquals(">s0\nACGU", ma.getSequence(0).toString());
		assertEquals(5, ma.length());
		ma.makeEqualLength();
		assertEquals("A-CG-", ma.getSequence(1).getAlignedSequence());
		// Column 2 holds the gap of "AC-GU" and the C of the padded "A-CG-".
		assertArrayEquals(new char[] { '-', 'C' }, ma.getColumn(2));
		// Column 1 is 'C' in row 0 and '-' in row 1, so one gap in two rows gives 0.5.
		assertEquals(0.5, ma.getSymbolConservation('-', 1));
		// Matching runs on the aligned text of each row: "C-G" spans 1 to 4 in "AC-GU", and "CG"
		// starts at 2 in "A-CG-".
		Matcher[] m = ma.match("C-?G");
		assertTrue(m[0].find());
		assertEquals(1, m[0].start());
		assertEquals(4, m[0].end());
		assertTrue(m[1].find());
		assertEquals(2, m[1].start());
	}

	@Test
	void editEventsAndUndo() {
		MultipleAlignment ma = alignment("AC-GU", "ACCGU");
		List<AlignmentChangedEvent> events = new ArrayList<AlignmentChangedEvent>();
		ma.addAlignmentListener(new AlignmentListener() {
			public void alignmentChanged(AlignmentChangedEvent e) {
				events.add(e);
			}

			public void alignmentStructureChanged(AlignmentStructureChangedEvent e) {
			}
		});
		// The two-gap insert at columns 1–2 of row 0 is sent while adjusting, and the following
		// delete is not, so the test sees one event of each kind.
		ma.setValueIsAdjusting(true);
		ma.insertChar('-', new Rectangle(1, 0, 2, 1));
		ma.setValueIsAdjusting(false);
		// Row 0 goes from "A--C-GU" to "A-C-GU-", keeping length 7, and row 1 is padded to match;
		// the delete is reported as the single cell (1,0,1,1).
		ma.deleteChar(0, 1);
		assertEquals("A-C-GU-", ma.getSequence(0).getAlignedSequence());
		assertEquals("ACCGU--", ma.getSequence(1).getAlignedSequence());
		assertTrue(events.get(0).isAdjusting());
		assertFalse(events.get(1).isAdjusting());
		assertSame(ma, events.get(1).getSource());
		assertEquals(new Rectangle(1, 0, 1, 1), events.get(1).getRectangle());

		// Kind 1 is the delete kind, as the view test's listener maps non-INSERT events to 1; undo
		// puts the gap back at column 1 and every row grows to 8.
		AlignmentEdit edit = new AlignmentEdit(events.get(1).getRectangle(), 1, ma);
		edit.undo();
		assertEquals("A--C-GU-", ma.getSequence(0).getAlignedSequence());
		assertEquals("ACCGU---", ma.getSequence(1).getAlignedSequence());
		edit.redo();
		assertEquals("A-C-GU--", ma.getSequence(0).getAlignedSequence());
		// An empty rectangle with kind -1 gives an edit that cannot be undone.
		assertFalse(new AlignmentEdit(new Rectangle(), -1, ma).canUndo());
	}

	@Test
	void rowEventsKeepVisibility() {
		MultipleAlignment ma = alignment("A", "C", "G");
		SequenceVisibilityModel visibility = new SequenceVisibilityModel(ma);
		visibility.hide(2, 2);
		// G moves to the front (G, A, C), U is appended (G, A, C, U), then A is dropped, leaving
		// G, C, U.
		ma.moveSequence(2, 0);
		ma.addSequence(new Sequence("new", "U"));
		ma.removeSequence(1);
		assertEquals("GGU", "" + ma.characterAt(0, 0) + ma.getSequence(0).charAt(0) + ma.characterAt(2, 0));
		// Row 2 now holds U, which was never hidden, so the hiding of the old row 2 does not stay
		// at index 2.
		assertTrue(visibility.isVisible(2, 2));
	}

	@Test
	void sequenceAndStructureEditTogether() {
		ArrayList<RNASequence> rows = new ArrayList<RNASequence>();
		rows.add(new RNASequence(new Sequence("a", "GCAUGC"), "((..))"));
		rows.add(new RNASequence(new Sequence("b", "GCAAGC"), "(....)"));
		SequenceStructureAlignment ssa = new SequenceStructureAlignment(rows);
		// A gap at column 2 of both sequence rows also lands in the structure rows.
		ssa.getSequenceAlignment().insertChar('-', new Rectangle(2, 0, 1, 2));
		SecondaryStructure s = rows.get(0).getStructure();
		// The structure alignment's row is the very SecondaryStructure object of the RNASequence,
		// so edits reach it without copying.
		assertSame(s, ssa.getStructureAlignment().getSequence(0));
		assertEquals("((-..))", s.getAlignedSequence());
		// The bracket at 0 pairs with 6, not 5, because the gap shifted the closing bracket right.
		assertEquals(6, s.correspondingBracketPosition(0));
		// Undoing the insert through the structure alignment removes the gap from the sequences as
		// well.
		new AlignmentEdit(new Rectangle(2, 0, 1, 2), 0, ssa.getStructureAlignment()).undo();
		assertEquals("GCAUGC", rows.get(0).getSequence().getAlignedSequence());
		assertEquals("(....)", rows.get(1).getStructure().getAlignedSequence());

		// Row 0 matches GC over "((" at 0–2; the next GC, at 4, sits under "))", so a search from
		// 1 fails.
		CombinedMatcher m = ssa.match("GC", "\\(\\(")[0];
		assertTrue(m.find(0));
		assertEquals(0, m.start());
		assertEquals(2, m.end());
		assertFalse(m.find(1));
		// Pair 0–5 is in both rows (100%) and passes the 0.6 threshold; pair 1–4 is in one of two
		// (50%) and is dropped.
		assertEquals("(....)", ssa.consensusSecondaryStructure(0.6).getAlignedSequence());
	}
}
