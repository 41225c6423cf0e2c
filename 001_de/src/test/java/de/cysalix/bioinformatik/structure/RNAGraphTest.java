/*
 * Builds an RNAGraph from one gapped RNASequence and from a SequenceStructureAlignment with a
 * consensus threshold. It checks the node and edge counts and the tuple sets that leave out gap
 * columns. hasEdge finds an edge by its two end rows, in either direction, and counts it only if
 * the given set contains it.
 */
package de.cysalix.bioinformatik.structure;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import prefuse.data.Edge;

class RNAGraphTest {

	/** Columns 3 and 6 are gaps; pairs 0-8 and 1-7. */
	private static final String SEQUENCE = "GCA-AU-GC", STRUCTURE = "((.-..-))";

	@Test
	void sequenceGraph() {
		RNAGraph g = new RNAGraph();
		g.setSequence(new RNASequence(new Sequence("s", SEQUENCE), STRUCTURE));
		// The graph has one node per column, gap columns included: 9 here.
		assertEquals(9, g.getNodeCount());
		assertEquals("A", g.getNode(2).get("name"));
		assertEquals(Boolean.TRUE, g.getNode(0).get("sequenceMode"));
		// backbone 0-1 ... 7-8, two bridges over the gaps, two pairs
		assertEquals(8 + 2 + 2, g.getEdgeCount());
		// The 9 columns minus gap columns 3 and 6 leave 7 nodes.
		assertEquals(7, g.getNodesWithoutGaps().getTupleCount());
		assertFalse(g.getNodesWithoutGaps().containsTuple(g.getNode(3)));
		// This set holds the 8 backbone edges and the 2 pairs but not the bridges, so 10 edges.
		assertEquals(8 + 2, g.getEdgesWithGaps().getTupleCount());
		// Of the backbone edges, only 0-1, 1-2, 4-5 and 7-8 avoid a gap column: 4 edges, plus
		// bridges 2-4 and 5-7 and the 2 pairs, giving 8.
		assertEquals(6 + 2, g.getEdgesWithoutGaps().getTupleCount());
		assertTrue(hasEdge(g, g.getEdgesWithGaps(), 0, 8));
		assertTrue(hasEdge(g, g.getEdgesWithoutGaps(), 1, 7));
		assertTrue(hasEdge(g, g.getEdgesWithoutGaps(), 2, 4));
		assertFalse(hasEdge(g, g.getEdgesWithoutGaps(), 2, 3));
		assertFalse(hasEdge(g, g.getEdgesWithGaps(), 2, 4));
		// setting another sequence rebuilds the graph from column 0
		g.setSequence(new RNASequence(new Sequence("t", "GAC"), "(.)"));
		assertEquals(3, g.getNodeCount());
		assertEquals("G", g.getNode(0).get("name"));
		// For GAC with "(.)" there are backbone edges 0-1 and 1-2 plus pair 0-2, so no edge of the
		// earlier graph is left.
		assertEquals(3, g.getEdgeCount());
	}

	@Test
	void consensusGraph() {
		SequenceStructureAlignment alignment = new SequenceStructureAlignment(new ArrayList<RNASequence>(Arrays.asList(
				new RNASequence(new Sequence("a", "GCAAC"), "((.))"),
				new RNASequence(new Sequence("b", "GCUGC"), "((.))"),
				new RNASequence(new Sequence("c", "AC-AU"), "..-.."))));
		RNAGraph g = new RNAGraph();
		g.setAlignment(alignment, 0.6);
		assertEquals(5, g.getNodeCount());
		assertEquals(Boolean.FALSE, g.getNode(0).get("sequenceMode"));
		assertSame(alignment, g.getNode(0).get("alignment"));
		assertEquals("G", g.getNode(0).get("name"));
		// Column 0 holds G, G and A, so the shown letter G covers 2 of the 3 rows.
		assertEquals(2 / 3d, (Double) g.getNode(0).get("conservation"), 1e-9);
		assertEquals(1d, (Double) g.getNode(1).get("conservation"), 1e-9);
		// two of three rows pair 0-4 and 1-3, so both pairs are in the consensus at 0.6, none at 0.7
		assertTrue(hasEdge(g, g.getEdgesWithoutGaps(), 0, 4));
		assertTrue(hasEdge(g, g.getEdgesWithoutGaps(), 1, 3));
		g.setAlignment(alignment, 0.7);
		// At 0.7 the pair support of 2/3 (about 0.667) falls short, so only the 4 backbone edges
		// of the 5 columns remain.
		assertEquals(4, g.getEdgeCount());
	}

	private static boolean hasEdge(RNAGraph g, prefuse.data.tuple.TupleSet set, int a, int b) {
		for (int i = 0; i < g.getEdgeCount(); i++) {
			Edge e = g.getEdge(i);
			int s = e.getSourceNode().getRow(), t = e.getTargetNode().getRow();
			if (Math.min(s, t) == a && Math.max(s, t) == b && set.containsTuple(e)) return true;
		}
		return false;
	}
}
