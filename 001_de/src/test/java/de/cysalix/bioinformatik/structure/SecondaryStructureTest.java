/*
 * Checks SecondaryStructure's bracket matching and validation, bond insertion and removal with
 * their listener events, and the split of a structure into helices, side arms and unpaired
 * regions. It also checks the round trip of an RNASequence through its encoded form and back
 * through EncodedSequence.
 */
package de.cysalix.bioinformatik.structure;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.clustal.EncodedSequence;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SecondaryStructureTest {

	@Test
	void bracketPairing() {
		SecondaryStructure s = new SecondaryStructure("s", "((.-.))())");
		// In "((.-.))())" position 0 closes at 6 and 1 at 5, while the final ')' at 9 has no
		// opening partner, which is also why validate fails below.
		assertEquals(6, s.correspondingBracketPosition(0));
		assertEquals(1, s.correspondingBracketPosition(5));
		assertEquals(-1, s.correspondingBracketPosition(2));
		assertEquals(-1, s.correspondingBracketPosition(3));
		assertEquals(-1, s.correspondingBracketPosition(9));
		assertEquals(new BracketPair(7, 8), s.bracketPairAt(7));
		// A pair is found only from its opening position; 8 is the closing side of pair 7-8.
		assertNull(s.bracketPairAt(8));
		assertFalse(s.validate());
		assertTrue(new SecondaryStructure("s", "((.-.)).").validate());
		assertFalse(new SecondaryStructure("s", "(()").validate());
		assertFalse(new SecondaryStructure("s", ")(").validate());
		assertFalse(new SecondaryStructure("s", "(x)").validate());
	}

	@Test
	void bondInsertAndRemove() {
		SecondaryStructure s = new SecondaryStructure("s", "(....)..");
		List<String> events = new ArrayList<String>();
		s.addSequenceListener(e -> events.add(e.getType() + " " + e.getFirstPos() + "-" + e.getLastPos()));
		// Argument order does not matter: 4,1 is accepted like 1,4.
		assertTrue(s.canInsertBond(4, 1));
		assertTrue(s.canInsertBond(6, 7));
		// Position 4 lies inside pair 0-5 and 7 lies outside it, so the bond would cross.
		assertFalse(s.canInsertBond(4, 7), "crosses 0-5");
		assertFalse(s.canInsertBond(0, 7), "0 is paired");
		assertFalse(s.canInsertBond(3, 3));
		s.insertBond(1, 4, false);
		assertEquals("((..))..", s.getAlignedSequence());
		assertEquals(1, s.correspondingBracketPosition(4));
		s.removeBond(1, 4);
		assertEquals("(....)..", s.getAlignedSequence());
		assertEquals(-1, s.correspondingBracketPosition(1));
		// Insert and remove each fire one UPDATE event, and both report the range lower position
		// first, as 1-4.
		assertEquals(List.of("UPDATE 1-4", "UPDATE 1-4"), events);
	}

	@Test
	void helicesSideArmsAndLoops() {
		// The pairs are 0-13, 1-12, 3-6, 8-11 and 16-20. The top-level helices are 0-13 and 16-20,
		// and 3-6 and 8-11 are side arms of the first.
		SecondaryStructure s = new SecondaryStructure("s", "((.(..).(..)))-.(...)");
		ArrayList<SecondaryStructure.HelicalElement> helices = s.getHelices();
		assertEquals(2, helices.size());
		assertEquals(0, helices.get(0).start());
		assertEquals(13, helices.get(0).end());
		assertEquals(16, helices.get(1).start());
		ArrayList<SecondaryStructure.HelicalElement> arms = helices.get(0).getSideArms();
		assertEquals(2, arms.size());
		assertEquals(8, arms.get(1).start());
		assertEquals(SecondaryStructure.SecondaryStructureType.SIDEARM, arms.get(1).getType());
		assertEquals(1, helices.get(0).getSideArms().indexOf(arms.get(1)));
		assertTrue(helices.get(1).getSideArms().isEmpty());
		ArrayList<SecondaryStructure.NonHelicalElement> loops = s.getNonHelicalRegions().getNonHelicalRegions();
		assertEquals(1, loops.size());
		// The only unpaired stretch outside the helices lies between 13 and 16; column 14 is a
		// gap, so the region is column 15 alone.
		assertEquals(15, loops.get(0).getStart());
		assertEquals(15, loops.get(0).getEnd());
	}

	@Test
	void twelveLetterRoundTrip() {
		RNASequence rna = new RNASequence(new Sequence("x", "GCA-UT"), "(..-).");
		Sequence encoded = rna.getEncodedSequence();
		assertEquals("EQN-LK", encoded.getAlignedSequence());
		RNASequence decoded = new EncodedSequence(encoded).getRNASequence();
		assertEquals("x", decoded.getName());
		// The gap survives the round trip, while the input's T comes back as U.
		assertEquals("GCA-UU", decoded.getSequence().getAlignedSequence());
		assertEquals("(..-).", decoded.getStructure().getAlignedSequence());
	}
}
