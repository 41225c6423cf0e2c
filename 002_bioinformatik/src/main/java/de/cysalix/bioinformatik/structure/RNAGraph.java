package de.cysalix.bioinformatik.structure;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.data.tuple.DefaultTupleSet;
import prefuse.data.tuple.TupleSet;

/**
 * Graph of a secondary structure as RNAView draws it: one node per alignment column (the node's row
 * is the column), backbone edges between neighbouring columns and one edge per base pair. The
 * gap-free subsets leave out the columns whose structure holds a gap and join the remaining
 * columns by backbone edges of their own.
 */
public class RNAGraph extends Graph {

	private DefaultTupleSet nodesWithoutGaps = new DefaultTupleSet();
	private DefaultTupleSet edgesWithoutGaps = new DefaultTupleSet();
	private DefaultTupleSet edgesWithGaps = new DefaultTupleSet();

	public RNAGraph() {
		getNodeTable().addColumn("name", String.class);
		getNodeTable().addColumn("sequenceMode", Boolean.class);
		getNodeTable().addColumn("sequence", RNASequence.class);
		getNodeTable().addColumn("alignment", SequenceStructureAlignment.class);
		getNodeTable().addColumn("conservation", Double.class);
	}

	/**
	 * Rebuilds the graph for one sequence; each node is labelled with its base.
	 */
	public void setSequence(RNASequence sequence) {
		build(sequence.getStructure());
		String bases = sequence.getSequence().getAlignedSequence();
		for (int i = 0; i < getNodeCount(); i++) {
			Node node = getNode(i);
			node.set("name", String.valueOf(bases.charAt(i)));
			node.set("sequenceMode", Boolean.TRUE);
			node.set("sequence", sequence);
		}
	}

	/**
	 * Rebuilds the graph for the consensus structure of the alignment at the given threshold. Each
	 * node is labelled with the most frequent character of its column, whose share of the rows is
	 * the column's conservation.
	 */
	public void setAlignment(SequenceStructureAlignment alignment, double consensusValue) {
		RNASequence consensus = alignment.consensusRNASequence(consensusValue);
		build(consensus.getStructure());
		for (int i = 0; i < getNodeCount(); i++) {
			char[] column = alignment.getSequenceAlignment().getColumn(i);
			char symbol = ' ';
			int count = 0;
			for (char c : column) {
				int n = 0;
				for (char d : column) {
					if (c == d) n++;
				}
				if (n > count) {
					symbol = c;
					count = n;
				}
			}
			Node node = getNode(i);
			node.set("name", String.valueOf(symbol));
			node.set("sequenceMode", Boolean.FALSE);
			node.set("sequence", consensus);
			node.set("alignment", alignment);
			node.set("conservation", Double.valueOf((double) count / column.length));
		}
	}

	/**
	 * Only the edges are built anew. Nodes are kept up to the new length, so the items drawn for
	 * them, and the selection held on those items, stay valid.
	 */
	private void build(SecondaryStructure structure) {
		String s = structure.getAlignedSequence();
		clearEdges();
		while (getNodeCount() > s.length()) removeNode(getNodeCount() - 1);
		nodesWithoutGaps.clear();
		edgesWithoutGaps.clear();
		edgesWithGaps.clear();
		int last = -1; // last column without gap
		for (int i = 0; i < s.length(); i++) {
			Node node = i < getNodeCount() ? getNode(i) : addNode();
			Edge backbone = null;
			if (i > 0) {
				backbone = addEdge(getNode(i - 1), node);
				edgesWithGaps.addTuple(backbone);
			}
			if (s.charAt(i) != '-') {
				nodesWithoutGaps.addTuple(node);
				if (last >= 0) {
					edgesWithoutGaps.addTuple(last == i - 1 ? backbone : addEdge(getNode(last), node));
				}
				last = i;
			}
		}
		for (int i = 0; i < s.length(); i++) {
			int partner = structure.correspondingBracketPosition(i);
			if (partner > i) {
				Edge pair = addEdge(getNode(i), getNode(partner));
				edgesWithGaps.addTuple(pair);
				edgesWithoutGaps.addTuple(pair);
			}
		}
	}

	public TupleSet getNodesWithoutGaps() {
		return nodesWithoutGaps;
	}

	public TupleSet getEdgesWithoutGaps() {
		return edgesWithoutGaps;
	}

	public TupleSet getEdgesWithGaps() {
		return edgesWithGaps;
	}
}
