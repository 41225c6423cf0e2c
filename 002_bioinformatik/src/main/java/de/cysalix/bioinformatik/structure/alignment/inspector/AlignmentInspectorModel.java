/*
 * Tree model for the inspector's per-sequence tree: the alignment is the root, and its sequences
 * are its children. Each sequence lists its non-helical regions node followed by its helices, and
 * each helix lists its side arms. getChild, getChildCount and getIndexOfChild share this index
 * layout and must change together. The model listens to the sequence alignment; on a structure
 * change, it tells its tree listeners to reload from the root, while content changes are ignored.
 */
package de.cysalix.bioinformatik.structure.alignment.inspector;

import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AlignmentInspectorModel implements TreeModel, AlignmentListener {

	private SequenceStructureAlignment alignment;
	private ArrayList<TreeModelListener> listeners;
	
	/**
	 * Registers itself on the sequence alignment at construction, so structure changes reach the
	 * model from the start.
	 */
	public AlignmentInspectorModel(SequenceStructureAlignment a) {
		alignment = a;
		alignment.getSequenceAlignment().addAlignmentListener(this);
		listeners = new ArrayList<TreeModelListener>();
	}
	
	public Object getRoot() {
		return alignment;
	}

	public Object getChild(Object object, int index) {
		
		if (object instanceof SequenceStructureAlignment) {
			SequenceStructureAlignment aln = 
				(SequenceStructureAlignment) object;
			return aln.getSequences().get(index);
		} else if (object instanceof RNASequence) {
			RNASequence rnaSequence = (RNASequence) object;
			// Index 0 is the non-helical regions node, and helices follow shifted by one: for a
			// sequence with two helices, index 2 is helix 1.
			if (index == 0) {
				return rnaSequence.getStructure().getNonHelicalRegions();
			} else {
				return rnaSequence.getStructure().getHelices().get(index - 1);
			}
		} else if (object instanceof SecondaryStructure.HelicalElement) {
			SecondaryStructure.HelicalElement helix = 
				(SecondaryStructure.HelicalElement) object;
			
			return helix.getSideArms().get(index);
		}
		
		// Any other node, such as the non-helical regions node, has no children.
		return null;
	}

	public int getChildCount(Object object) {
		
		if (object instanceof SequenceStructureAlignment) {
			SequenceStructureAlignment aln = 
				(SequenceStructureAlignment) object;
			return aln.getSequences().size();
		} else if (object instanceof RNASequence) {
			RNASequence rnaSequence = (RNASequence) object;
			// One more than the helix count for the non-helical regions node, so a sequence with
			// no helices still has one child.
			return rnaSequence.getStructure().getHelices().size() + 1;
		} else if (object instanceof SecondaryStructure.HelicalElement) {
			SecondaryStructure.HelicalElement helix = 
				(SecondaryStructure.HelicalElement) object;
			
			return helix.getSideArms().size();
		}
		
		return 0;
	}

	public boolean isLeaf(Object object) {
		
		// A helix without side arms counts as a leaf too.
		if ( getChildCount(object) == 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Left empty: the model takes no edits from the tree.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {}

	public int getIndexOfChild(Object object, Object child) {
		
		if (object instanceof SequenceStructureAlignment) {
			SequenceStructureAlignment aln = 
				(SequenceStructureAlignment) object;
			return aln.getSequences().indexOf(child);
		} else if (object instanceof RNASequence) {
			
			if (child instanceof SecondaryStructure.NonHelicalRegions)
				return 0;
			RNASequence rnaSequence = (RNASequence) object;
			// Shifted by one to match getChild; a child that is no helix of this sequence gives -1.
			int index = rnaSequence.getStructure().getHelices().indexOf(child);
			return index < 0 ? -1 : index + 1;
		} else if (object instanceof SecondaryStructure.HelicalElement) {
			
			SecondaryStructure.HelicalElement helix = 
				(SecondaryStructure.HelicalElement) object;
			return helix.getSideArms().indexOf(child);
			
		}
		
		return -1;
	}

	
	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(listener);
		
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
	}
	
	
	protected void fireTreeStructureChanged(TreeModelEvent e) {
		
		for (TreeModelListener listener : listeners) {
			listener.treeStructureChanged(e);
		}
		
	}

	/**
	 * Content edits are ignored; only structure changes refresh the tree.
	 */
	public void alignmentChanged(AlignmentChangedEvent e) {
	}

	/**
	 * Sends one event rooted at the alignment, so listeners rebuild the whole tree rather than a
	 * single branch.
	 */
	public void alignmentStructureChanged(AlignmentStructureChangedEvent e) {

		TreeModelEvent tme = 
			new TreeModelEvent(this, new Object[] {getRoot()});
		fireTreeStructureChanged(tme);
		
	}
	
	
}
