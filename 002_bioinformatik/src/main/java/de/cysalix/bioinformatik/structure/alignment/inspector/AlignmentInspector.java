/*
 * Side panel that shows a sequence-structure alignment as two trees, a consensus tree above a
 * per-sequence tree, and turns selections in either tree into rectangle selections in the
 * structure view. Until loadAlignment finds an alignment on the view, only a "not available"
 * placeholder is shown. After that, the split pane and a toolbar replace it. The slider sets the
 * shared threshold, which rebuilds the consensus tree model. The crop button reads the same
 * threshold to open a new alignment of only the consensus-paired columns.
 */
package de.cysalix.bioinformatik.structure.alignment.inspector;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.icons.IconLoader;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class AlignmentInspector extends JPanel {

	//Tree Panes 	
	private JTree singleSequenceTree;
	private JTree consensusSequenceTree;
	private JSplitPane treePane;
	
	//Alignment view
	private SequenceStructureAlignmentView view;

	//Alternative if no model is available
	private JPanel notAvailable;

	//Consensus sequence
	private ConsensusInspectorModel consensusInspectorModel;
	/**
	 * Threshold handed to the consensus model and the crop action; the slider works in tenths, so
	 * 0.6 appears as 6.
	 */
	private double threshold = 0.6;
	
	//Toolbar
	private JPanel wrapToolbar;
	private JSlider slider;
	private JTextField thresholdField;
	
	public AlignmentInspector(SequenceStructureAlignmentView alignmentView) {
		view = alignmentView;

		setLayout(new BorderLayout());

		//Single Sequence tree
		singleSequenceTree = new JTree();
		singleSequenceTree.addTreeSelectionListener(
				new SingleSequenceSelectionListener());
		singleSequenceTree.setRootVisible(false);
		singleSequenceTree.setEditable(false);
		singleSequenceTree.setRowHeight(25);
		singleSequenceTree.setCellRenderer(new InspectorTreeCellRenderer());

		//consensus Sequence tree 
		consensusSequenceTree = new JTree();
		consensusSequenceTree.addTreeSelectionListener(
				new ConsensusSequenceSelectionListener());
		consensusSequenceTree.setRootVisible(false);
		consensusSequenceTree.setEditable(false);
		consensusSequenceTree.setRowHeight(25);
		consensusSequenceTree.setCellRenderer(new InspectorTreeCellRenderer());
	
		//Both trees together
		treePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		treePane.add(new JScrollPane(consensusSequenceTree));
		treePane.add(new JScrollPane(singleSequenceTree));

		notAvailable = new JPanel();
		notAvailable.setBackground(Color.WHITE);
		notAvailable.setLayout(new GridBagLayout());
		notAvailable.add(new JLabel("not available"), 
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.CENTER, 
						GridBagConstraints.NONE, 
						new Insets(2, 2, 2, 2), 0, 0));

		
		// The placeholder stays until loadAlignment finds an alignment; the trees and the toolbar
		// are not added here.
		this.add(notAvailable, BorderLayout.CENTER);	
		
		initToolbar();
		
		setPreferredSize(new Dimension(100, 300));
		setMaximumSize(new Dimension(200, 3000));
	}

	/**
	 * Does nothing while the view has no alignment, which leaves the placeholder. Otherwise it
	 * builds both tree models, swaps the placeholder for the split pane and toolbar, and
	 * revalidates so the new children are laid out.
	 */
	public void loadAlignment() {
		
		if (view.getSequenceStructureAlignment() == null) 
			return;
		
		singleSequenceTree.setModel(
				new AlignmentInspectorModel(view.getSequenceStructureAlignment()));
		consensusInspectorModel = 
				new ConsensusInspectorModel(view.getSequenceStructureAlignment(), 
						threshold);
		consensusSequenceTree.setModel(consensusInspectorModel);
		
		removeAll();
		add(treePane, BorderLayout.CENTER);
		// A new JSlider(5, 10) starts at 7, so the first move to 6 fires the change listener. That
		// rebuilds the consensus model once more and fills the threshold field. If the value is
		// already 6, no event fires and the field keeps its text.
		slider.setValue((int)(threshold*10));
		add(wrapToolbar, BorderLayout.NORTH);	
		revalidate();
	}
	
	private void initToolbar() {

		wrapToolbar = new JPanel();
		wrapToolbar.setLayout(new BorderLayout());
		
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setBorder(
				BorderFactory.createEmptyBorder(3, 3, 3, 3));
		toolbarPanel.setLayout(new BorderLayout());
		
		// Values 5 to 10 stand for thresholds 0.5 to 1.0 in steps of 0.1, and snapping keeps whole
		// values.
		slider = new JSlider(5, 10);
		slider.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		slider.setMajorTickSpacing(1);
		slider.setMinorTickSpacing(1);
		slider.setSnapToTicks(true);
		
		thresholdField = new JTextField();
		thresholdField.setEditable(false);
		thresholdField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		
		JButton cropButton = new JButton();
		cropButton.setIcon(IconLoader.load(IconLoader.MASK_BUTTON_ICON));
		cropButton.setToolTipText(
				"cropped alignment masked by consensus structure");
		cropButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openAlignmentWindowCroppedByConsensus();
			}
		});
		
		
		toolbarPanel.add(cropButton, BorderLayout.WEST);
		toolbarPanel.add(slider, BorderLayout.CENTER);
		toolbarPanel.add(thresholdField, BorderLayout.EAST);
		slider.getModel().addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				BoundedRangeModel model = (BoundedRangeModel) e.getSource();
				// Acts only once dragging ends, so the consensus model is rebuilt once per drop
				// rather than for every value passed.
				if (!model.getValueIsAdjusting()) {
					// Slider 5 gives 0.5, which the floor raises to 0.51; 6 gives 0.6, and 10
					// gives 1.0.
					setConsensusThreshold
						(Math.max(0.51, model.getValue() / 10.0));
					// Shows the first three characters: 0.51 displays as "0.5", 0.6 as "0.6" and
					// 1.0 as "1.0".
					thresholdField.setText
						(String.valueOf(threshold).substring(0, 3));
				}
				
			}
		});
		
		wrapToolbar.add(toolbarPanel, BorderLayout.CENTER);
		
	}
	
	/**
	 * Builds a fresh consensus model from the view's current alignment instead of updating the old
	 * one.
	 */
	public void setConsensusThreshold(double t) {
		
		threshold = t;
		consensusInspectorModel = 
			new ConsensusInspectorModel(view.getSequenceStructureAlignment(), t);
		consensusSequenceTree.setModel(consensusInspectorModel);
		
	}
	
	/**
	 * Maps selections in the per-sequence tree to the one matching row of the structure view.
	 */
	class SingleSequenceSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			
			TreePath[] paths = singleSequenceTree.getSelectionPaths();
		
			if (paths == null) return;
	
			MultipleAlignmentView structureView = view.getStructureView();
			
			// Clears any earlier selection; each rectangle below is then added with select(rect,
			// false).
			structureView.getSelectionModel().deselectAll();
			
			Rectangle union = null;
			
			for (TreePath path : paths) {
				
				Object node = path.getLastPathComponent();

				if (node == null) continue;
				
				if (node instanceof SecondaryStructure.NonHelicalRegions) {
					SecondaryStructure.NonHelicalRegions regions = 
						(SecondaryStructure.NonHelicalRegions) node;
					
					ArrayList<SecondaryStructure.NonHelicalElement> elements =
						regions.getNonHelicalRegions();
					
					SecondaryStructure structure = regions.getSecondaryStructure();
					
					// Row of this structure in the structure view's alignment; every rectangle for
					// this node uses it as y with height 1.
					int seqPos = structureView.getAlignment().
						getSequenceIndex(structure);
					
					
					for (SecondaryStructure.NonHelicalElement element : elements) {
						
						// Element ends are inclusive, hence the +1: a region from 3 to 7 covers
						// five columns.
						Rectangle rect = 
							new Rectangle(element.getStart(), seqPos, 
											element.getEnd() - element.getStart() + 1, 1);
						
						structureView.getSelectionModel().select(rect, false);
						
					}
					
				}
				
				if (node instanceof SecondaryStructure.HelicalElement) {
					SecondaryStructure.HelicalElement h = 
						(SecondaryStructure.HelicalElement) node;

					SecondaryStructure structure = h.getStructure();
					
					int seqPos = structureView.getAlignment().
						getSequenceIndex(structure);
	
					// Splits the helix span into runs of consecutive '(' or ')' and selects each
					// run, skipping the unpaired positions between them. For "((..))" spanning 0
					// to 5, it selects columns 0-1 and then 4-5. After each run, pos is set to the
					// run's last column, and the loop increment moves past it.
					for (int pos = h.start(); pos <= h.end(); pos++) {
						int tmpStart = pos, tmpEnd;
						
						while (tmpStart < h.end() 
								&& 
								structure.charAt(tmpStart) != ')' 
								&& 
								structure.charAt(tmpStart) != '(') {
							tmpStart++;
						}
						
						tmpEnd = tmpStart;
						
						while (tmpEnd <= h.end() 
									&& 
					  			  (structure.charAt(tmpEnd) == ')'
									|| 
								  structure.charAt(tmpEnd) == '(') ) {
							tmpEnd++;
						}
						
						pos = tmpEnd - 1;
						
						Rectangle rect = 
							new Rectangle(tmpStart, seqPos, tmpEnd - tmpStart, 1);
						structureView.getSelectionModel().select(rect, false);
						
						// Only helix runs join the union, so selected non-helical regions never
						// move the view. The union is not reset between paths, so it grows over
						// the whole selection.
						if (union == null) 
							union = rect;
						else 
							union.add(rect);
						
						
					}
	
					
				}
				
				// Runs inside the path loop, so the view is moved after each path to the union
				// built so far.
				if (union != null)
					structureView.showRect(union);

			}
			
		}
		
	}
	
	/**
	 * Same mapping for the consensus tree, except that each rectangle starts at row 0 and covers
	 * every sequence, selecting whole columns.
	 */
	class ConsensusSequenceSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			
			TreePath[] paths = consensusSequenceTree.getSelectionPaths();
		
			if (paths == null) return;
			
			MultipleAlignmentView structureView = view.getStructureView();
			structureView.getSelectionModel().deselectAll();

			Rectangle union = null;
			
			for (TreePath path : paths) {
				
				Object node = path.getLastPathComponent();

				if (node == null) continue;
				
				if (node instanceof SecondaryStructure.NonHelicalRegions) {
					
					SecondaryStructure.NonHelicalRegions regions = 
						(SecondaryStructure.NonHelicalRegions) node;
					
					ArrayList<SecondaryStructure.NonHelicalElement> elements =
						regions.getNonHelicalRegions();
					
					regions.getSecondaryStructure();
					
					
					for (SecondaryStructure.NonHelicalElement element : elements) {
						
						// The height equals the sequence count, so the region is marked in every
						// row.
						Rectangle rect = 
							new Rectangle(element.getStart(), 0, 
											element.getEnd() - element.getStart() + 1, 
											structureView.getAlignment().getSequenceCount());
						
						structureView.getSelectionModel().select(rect, false);
						
					}
					
				} else if (node instanceof SecondaryStructure.HelicalElement) {
					
					SecondaryStructure.HelicalElement h = 
						(SecondaryStructure.HelicalElement) node;

					SecondaryStructure structure = h.getStructure();
					
	
					// Same run splitting as in the per-sequence listener, over the structure this
					// helix belongs to.
					for (int pos = h.start(); pos <= h.end(); pos++) {

						int tmpStart = pos, tmpEnd;
						
						while (tmpStart < h.end() 
								&& 
							   structure.charAt(tmpStart) != ')' 
								&& 
							   structure.charAt(tmpStart) != '(') {
							tmpStart++;
						}
						
						tmpEnd = tmpStart;
						
						while (tmpEnd <= h.end() 
									&& 
					  			  (structure.charAt(tmpEnd) == ')'
									|| 
								   structure.charAt(tmpEnd) == '(') ) {
							tmpEnd++;
						}
						
						pos = tmpEnd - 1;
						
						Rectangle rect = 	new Rectangle(tmpStart, 0, 
												tmpEnd - tmpStart, 
												structureView.getAlignment().getSequenceCount());
						structureView.getSelectionModel().select(rect, false);

						if (union == null) 
							union = rect;
						else 
							union.add(rect);

					}
	
					
				}

				if (union != null)
					structureView.showRect(union);

			}	
		}
		
		
		
	}

	/**
	 * Sets icon and text by node type after the default rendering. Helical elements of other types
	 * and unknown nodes keep the default label.
	 */
	class InspectorTreeCellRenderer extends DefaultTreeCellRenderer {
		
		private ImageIcon sequenceIcon;
		private ImageIcon nonHelicalIcon;
		private ImageIcon helixIcon;
		private ImageIcon sidearmIcon;
		
		public InspectorTreeCellRenderer() {
			sequenceIcon = IconLoader.load(IconLoader.SEQUENCE_TREE_ICON);
			nonHelicalIcon = 
				IconLoader.load(IconLoader.NON_HELICAL_REGIONS_ICON);
			helixIcon = IconLoader.load(IconLoader.HELIX_TREE_ICON);
			sidearmIcon = IconLoader.load(IconLoader.SIDEARM_TREE_ICON);
		}
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
					hasFocus);

			
			if (value instanceof RNASequence) {
				setIcon(sequenceIcon);
				setText( ((RNASequence) value).getName() );
			}

			if (value instanceof SecondaryStructure.HelicalElement) {
	
				SecondaryStructure.HelicalElement h = 
					(SecondaryStructure.HelicalElement) value;
				
				if (h.getType() == SecondaryStructure.SecondaryStructureType.HELIX) {
					setIcon(helixIcon);
					setText("Helix (" + h.start() + ", " + h.end() + ")");
				} else if (h.getType() == SecondaryStructure.SecondaryStructureType.SIDEARM) {
					setIcon(sidearmIcon);
					setText("Sidearm (" + h.start() + ", " + h.end() + ")");
				}
				
			}
			
			if (value instanceof SecondaryStructure.NonHelicalRegions) {
				
				setIcon(nonHelicalIcon);
				this.setText("non helical regions");
				
			}
			

			return this;
		}
		
	}
	
	/**
	 * Keeps only the columns that are '(' or ')' in the consensus structure at the current
	 * threshold and opens them as a new RNA alignment. With the consensus "((..))", the sequence
	 * "GGAACC" becomes "GGCC". Column i is read from each sequence at the same index, so the
	 * consensus and the sequence alignment share column positions.
	 */
	public void openAlignmentWindowCroppedByConsensus() { 
		
		SequenceStructureAlignment structAln = view.getAlignment();
		MultipleAlignment aln = structAln.getSequenceAlignment();
		
		SecondaryStructure structure = 
			structAln.consensusRNASequence(threshold).getStructure();
	
		StringBuffer[] buffers = new StringBuffer[aln.getSequenceCount()];
		
		for (int i=0; i<structure.length(); i++) {
			
			char c = structure.getAlignedSequence().charAt(i);
			if (c == ')' || c == '(') {
				
				// Buffers are created at the first paired column, and every sequence gains one
				// character per paired column, so all rows end equal in length.
				for (int j=0; j<buffers.length; j++) {
					if (buffers[j] == null)
						buffers[j] = new StringBuffer();
					
					buffers[j].append(aln.getSequence(j).charAt(i));
				}
				
				
			}
		}
		
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		
		for (int i=0; i<buffers.length; i++) {
			Sequence tmp = aln.getSequence(i);
			// no paired column in the consensus leaves the buffer unset
			String residues = buffers[i] == null ? "" : buffers[i].toString();
			Sequence seq = new Sequence(tmp.getName(), residues);
			seqs.add(seq);
		}
		
		MultipleAlignment nAln = new MultipleAlignment(seqs);
		nAln.setAlphabet(SequenceAlphabet.RNA);
		
		FourSale.showSequenceAlignmentWindow("Cropped Alignment", nAln);
				
	}
	
}
