/*
 * Exposes a consensus structure as a read-only Swing tree by dispatching on each node's runtime
 * type: the alignment root, the consensus RNASequence, a helix, and anything else as a leaf.
 * getChild, getChildCount and getIndexOfChild share one index layout per node type, so a change to
 * one must be mirrored in the other two. No node is stored here; every child is fetched from the
 * alignment or its structure on demand.
 */
package de.cysalix.bioinformatik.structure.alignment.inspector;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class provides a TreeModel to inspect the consensus structure of an
 * alignment. The root item is the SequenceStructureAlignment, below is the
 * consensus sequence, whose children are the non-helical regions followed by
 * all helices; each helix lists its side arms.
 */
public class ConsensusInspectorModel implements TreeModel {

	private SequenceStructureAlignment alignment;
	/**
	 * Passed unchanged to consensusRNASequence whenever the root's child is requested.
	 */
	private double value;

	public ConsensusInspectorModel(
			SequenceStructureAlignment alignment, double value) {
		this.alignment = alignment;
		this.value = value;
	}

	public Object getRoot() {
		return alignment;
	}

	public Object getChild(Object object, int index) {
		if (object instanceof SequenceStructureAlignment) {
			SequenceStructureAlignment aln = (SequenceStructureAlignment) object;
			// The root has exactly one child, so index is ignored; the consensus is recomputed on
			// each call.
			return aln.consensusRNASequence(value);
		}

		if (object instanceof RNASequence) {
			RNASequence rnaSequence = (RNASequence) object;
			if (index == 0) {
				// Index 0 is reserved for the non-helical regions, which shifts helices up by one:
				// tree index 3 is helix list position 2.
				return rnaSequence.getStructure().getNonHelicalRegions();
			}
			
			return rnaSequence.getStructure().getHelices().get(index - 1);
		}

		if (object instanceof SecondaryStructure.HelicalElement) {
			SecondaryStructure.HelicalElement helix = (SecondaryStructure.HelicalElement) object;
			return helix.getSideArms().get(index);
		}

		return null;
	}

	public int getChildCount(Object object) {
		if (object instanceof SequenceStructureAlignment)
			return 1;

		if (object instanceof RNASequence) {
			RNASequence rnaSequence = (RNASequence) object;
			// One slot for the non-helical regions plus one per helix, e.g. 4 helices give 5
			// children.
			return 1 + rnaSequence.getStructure().getHelices().size();
		}

		if (object instanceof SecondaryStructure.HelicalElement) {
			SecondaryStructure.HelicalElement helix = (SecondaryStructure.HelicalElement) object;
			return helix.getSideArms().size();
		}
		
		return 0;
	}

	public boolean isLeaf(Object object) {
		if (getChildCount(object) == 0)
			return true;
		else
			return false;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {

	}

	public int getIndexOfChild(Object object, Object child) {
		if (object instanceof SequenceStructureAlignment)
			return 0;

		if (object instanceof RNASequence) {
			RNASequence rnaSequence = (RNASequence) object;

			if (child instanceof SecondaryStructure.NonHelicalRegions)
				return 0;
			else
				return rnaSequence.getStructure().getHelices().indexOf(child) + 1;
		}

		if (object instanceof SecondaryStructure.HelicalElement) {
			SecondaryStructure.HelicalElement helix = (SecondaryStructure.HelicalElement) object;
			return helix.getSideArms().indexOf(child);
		}

		return -1;
	}

	public void addTreeModelListener(TreeModelListener listener) {

	}

	public void removeTreeModelListener(TreeModelListener listener) {

	}
}
