/*
 * Side panel that lists a sequence-structure alignment as two trees, consensus structure on top
 * and single sequences below, and links tree selection to the structure view. It shows a "not
 * available" placeholder until loadAlignment finds an alignment, then swaps in the trees and a
 * toolbar. The toolbar slider sets the consensus threshold, which rebuilds the consensus tree
 * model. The crop button keeps only the columns that are paired in the consensus and opens them in
 * a new window. Selecting helices or non-helical regions selects matching rectangles in the
 * structure view and scrolls it to the selected helix columns.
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

    private JTree singleSequenceTree;
    private JTree consensusSequenceTree;
    private JSplitPane treePane;
    private SequenceStructureAlignmentView view;
    private JPanel notAvailable;
    private ConsensusInspectorModel consensusInspectorModel;
    /**
     * The slider sets this in tenths from 0.5 to 1.0, but setConsensusThreshold accepts any value.
     */
    private double threshold = 0.5d;

    private JPanel wrapToolbar;
    private JSlider slider;
    private JTextField thresholdField;

    /**
     * The trees and toolbar are built here but are not added to the panel; only the placeholder is
     * shown until loadAlignment succeeds.
     */
    public AlignmentInspector(SequenceStructureAlignmentView alignmentView) {
        this.view = alignmentView;
        this.setLayout(new BorderLayout());

        this.singleSequenceTree = new JTree();
        this.singleSequenceTree.addTreeSelectionListener(new SingleSequenceSelectionListener());

        this.singleSequenceTree.setRootVisible(false);
        this.singleSequenceTree.setEditable(false);
        this.singleSequenceTree.setRowHeight(25);
        this.singleSequenceTree.setCellRenderer(new InspectorTreeCellRenderer());

        this.consensusSequenceTree = new JTree();
        this.consensusSequenceTree.addTreeSelectionListener(new ConsensusSequenceSelectionListener());
        this.consensusSequenceTree.setRootVisible(false);
        this.consensusSequenceTree.setEditable(false);
        this.consensusSequenceTree.setRowHeight(25);
        this.consensusSequenceTree.setCellRenderer(new InspectorTreeCellRenderer());
        // The consensus tree is added first and so takes the upper half of the vertical split.
        this.treePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        this.treePane.add(new JScrollPane(this.consensusSequenceTree));
        this.treePane.add(new JScrollPane(this.singleSequenceTree));

        this.notAvailable = new JPanel();
        this.notAvailable.setBackground(Color.WHITE);
        this.notAvailable.setLayout(new GridBagLayout());
        this.notAvailable.add(new JLabel("not available"),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(2, 2, 2, 2), 0, 0));


        this.add(this.notAvailable, BorderLayout.CENTER);

        this.initToolbar();

        this.setPreferredSize(new Dimension(100, 300));
        this.setMaximumSize(new Dimension(200, 3000));
    }

    /**
     * With no alignment in the view, it returns at once and leaves whatever panel content is
     * there.
     */
    public void loadAlignment() {
        if (this.view.getSequenceStructureAlignment() == null) {
            return;
        }

        this.singleSequenceTree.setModel(new AlignmentInspectorModel(this.view.getSequenceStructureAlignment()));
        this.consensusInspectorModel = new ConsensusInspectorModel(this.view.getSequenceStructureAlignment(),
                this.threshold);
        this.consensusSequenceTree.setModel(this.consensusInspectorModel);

        // Clears the placeholder, or the trees and toolbar from an earlier load, before adding
        // them again.
        this.removeAll();
        this.add(this.treePane, BorderLayout.CENTER);

        // 0.5 becomes slider value 5; the slider starts at its midpoint 7, so this change fires
        // the listener, which rebuilds the consensus model and fills the threshold field.
        this.slider.setValue((int) (this.threshold * 10));

        this.add(this.wrapToolbar, BorderLayout.NORTH);
        this.revalidate();
    }

    private void initToolbar(){
        this.wrapToolbar = new JPanel();
        this.wrapToolbar.setLayout(new BorderLayout());
        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        toolbarPanel.setLayout(new BorderLayout());

        // Slider values 5 to 10 stand for thresholds 0.5 to 1.0 after the listener divides by 10.
        this.slider = new JSlider(5, 10);
        this.slider.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        this.slider.setMajorTickSpacing(1);
        this.slider.setMinorTickSpacing(1);
        this.slider.setSnapToTicks(true);

        this.thresholdField = new JTextField();

        // Read-only; its text is set only by the slider listener, so it stays empty until the
        // slider value first changes.
        this.thresholdField.setEditable(false);
        this.thresholdField.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        JButton cropButton = new JButton();
        cropButton.setIcon(IconLoader.load(IconLoader.MASK_BUTTON_ICON));
        cropButton.setToolTipText("cropped alignment masked by consensus structure");
        cropButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                AlignmentInspector.this.openAlignmentWindowCroppedByConsensus();
            }
        });

        toolbarPanel.add(cropButton,BorderLayout.WEST);
        toolbarPanel.add(this.slider, BorderLayout.CENTER);
        toolbarPanel.add(this.thresholdField, BorderLayout.EAST);

        // Reacts only once the slider is released, so dragging does not rebuild the consensus
        // model at every step; value 7 gives threshold 0.7 and field text "0.7".
        this.slider.getModel().addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                BoundedRangeModel model=(BoundedRangeModel)e.getSource();
                if(!model.getValueIsAdjusting()){
                    AlignmentInspector.this.setConsensusThreshold(model.getValue()/10.0);
                    AlignmentInspector.this.thresholdField.setText(String.valueOf(AlignmentInspector.this.threshold));
                }
            }
        });
        this.wrapToolbar.add(toolbarPanel, BorderLayout.CENTER);
    }

    /**
     * Builds a fresh consensus model from the view's current alignment and puts it in the tree in
     * place of the old one.
     */
    public void setConsensusThreshold(double t) {
        this.threshold = t;
        this.consensusInspectorModel = new ConsensusInspectorModel(this.view.getSequenceStructureAlignment(), t);
        this.consensusSequenceTree.setModel(this.consensusInspectorModel);
    }

    /**
     * Builds a new alignment holding only the columns where the consensus at the current threshold
     * has '(' or ')'; for consensus "((..))" each row keeps columns 0, 1, 4 and 5.
     */
    public void openAlignmentWindowCroppedByConsensus(){
        SequenceStructureAlignment structAln=this.view.getAlignment();
        MultipleAlignment aln=structAln.getSequenceAlignment();
        SecondaryStructure structure=structAln.consensusRNASequence(this.threshold).getStructure();
        StringBuffer[] buffers=new StringBuffer[aln.getSequenceCount()];
        for(int i=0;i<structure.length();i++){
            char c=structure.getAlignedSequence().charAt(i);
            if(c==')'||c=='('){
        	for(int j=0;j<buffers.length;j++){
        	    // Buffers are created only when a paired column exists, so with no pairs every
        	    // buffer stays null.
        	    if(buffers[j]==null){
        		buffers[j]=new StringBuffer();
        	    }
        	    buffers[j].append(aln.getSequence(j).charAt(i));
        	}
            }
        }
        
        ArrayList<Sequence> seqs=new ArrayList<Sequence>();
        for(int i=0;i< buffers.length;i++){
            Sequence tmp=aln.getSequence(i);
            // no paired column in the consensus leaves the buffer unset
            Sequence seq=new Sequence(tmp.getName(),buffers[i]==null?"":buffers[i].toString());
            seqs.add(seq);
        }
        
        // The new sequences keep the original names and are shown with the RNA alphabet in a
        // separate window.
        MultipleAlignment nAln=new MultipleAlignment(seqs);
        nAln.setAlphabet(SequenceAlphabet.RNA);
        FourSale.showSequenceAlignmentWindow("Cropped Alignment", nAln);

    }
    
    /**
     * Turns selected nodes of the single-sequence tree into selections on one row of the structure
     * view, the row of the node's own structure.
     */
    class SingleSequenceSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            TreePath[] paths = AlignmentInspector.this.singleSequenceTree.getSelectionPaths();
            if (paths == null) {
                return;
            }
            MultipleAlignmentView structureView = AlignmentInspector.this.view.getStructureView();
            // The previous selection is cleared so that only the nodes selected now are marked.
            structureView.getSelectionModel().deselectAll();
            Rectangle union=null;
            for (TreePath path : paths) {
                Object node = path.getLastPathComponent();
                if (node == null) {
                    continue;
                }

                if (node instanceof SecondaryStructure.NonHelicalRegions) {
                    SecondaryStructure.NonHelicalRegions regions = (SecondaryStructure.NonHelicalRegions) node;
                    ArrayList<SecondaryStructure.NonHelicalElement> elements = regions.getNonHelicalRegions();
                    SecondaryStructure structure = regions.getSecondaryStructure();
                    // The row is found by looking the structure up in the structure view's
                    // alignment.
                    int seqPos = structureView.getAlignment().getSequenceIndex(structure);
                    for (SecondaryStructure.NonHelicalElement element : elements) {
                        // Element bounds are inclusive, so start 5 and end 8 give a rectangle 4
                        // columns wide.
                        Rectangle rect = new Rectangle(element.getStart(), seqPos, element.getEnd() - element.getStart() + 1, 1);
                        structureView.getSelectionModel().select(rect, false);
                    }
                }
                if (node instanceof SecondaryStructure.HelicalElement) {
                    SecondaryStructure.HelicalElement h = (SecondaryStructure.HelicalElement) node;
                    SecondaryStructure structure = h.getStructure();
                    int seqPos = structureView.getAlignment().getSequenceIndex(structure);

                    int tmpStart, tmpEnd;
                    // Splits the helix span into runs of bracket characters, one rectangle per
                    // run; with chars "((.-((" from 10 to 15 it selects x=10 width 2 and x=14
                    // width 2, and i then jumps past each run.
                    for (int i = h.start(); i <= h.end();) {
                        tmpStart = i;
                        while (tmpStart < h.end() && structure.charAt(tmpStart) != ')' && structure.charAt(tmpStart) != '(') {
                            tmpStart++;
                        }
                        tmpEnd = tmpStart;
                        while (tmpEnd <= h.end() && (structure.charAt(tmpEnd) == ')' || structure.charAt(tmpEnd) == '(')) {
                            tmpEnd++;
                        }
                        Rectangle rect=new Rectangle(tmpStart, seqPos, tmpEnd - tmpStart, 1);
                        structureView.getSelectionModel().select(rect, false);

                        // Only helix runs grow the union, so selecting only non-helical regions
                        // does not scroll the view.
                        if(union==null){
                        	union=rect;
                        }
                        else{
                        	union.add(rect);
                        }
                        i = tmpEnd;
                    }
                }
                // Runs after each path, so the view ends on the union of every helix run collected
                // so far.
                if (union != null) {
                    structureView.showRect(union);
                }
            }
        }
    }

    /**
     * Same selection logic as the single-sequence listener, but the consensus structure covers the
     * whole alignment, so each rectangle spans all rows.
     */
    class ConsensusSequenceSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {

            TreePath[] paths = AlignmentInspector.this.consensusSequenceTree.getSelectionPaths();
            if (paths == null) {
                return;
            }
            MultipleAlignmentView structureView = AlignmentInspector.this.view.getStructureView();
            structureView.getSelectionModel().deselectAll();
            Rectangle union=null;
            for (TreePath path : paths) {
                Object node = path.getLastPathComponent();
                if (node == null) {
                    continue;
                }

                if (node instanceof SecondaryStructure.NonHelicalRegions) {
                    SecondaryStructure.NonHelicalRegions regions = (SecondaryStructure.NonHelicalRegions) node;
                    ArrayList<SecondaryStructure.NonHelicalElement> elements = regions.getNonHelicalRegions();
                    regions.getSecondaryStructure();
                    for (SecondaryStructure.NonHelicalElement element : elements) {
                    	// Starts at row 0 and is as tall as the sequence count, so the region is
                    	// marked in every sequence.
                    	Rectangle rect = new Rectangle(element.getStart(), 0, element.getEnd() - element.getStart() + 1, structureView.getAlignment().getSequenceCount());
                        structureView.getSelectionModel().select(rect, false);
                    }
                }
                else if (node instanceof SecondaryStructure.HelicalElement) {
                    SecondaryStructure.HelicalElement h = (SecondaryStructure.HelicalElement) node;
                    SecondaryStructure structure = h.getStructure();

                    int tmpStart, tmpEnd;
                    for (int i = h.start(); i <= h.end();) {
                        tmpStart = i;
                        while (tmpStart < h.end() && structure.charAt(tmpStart) != ')' && structure.charAt(tmpStart) != '(') {
                            tmpStart++;
                        }
                        tmpEnd = tmpStart;
                        while (tmpEnd <= h.end() && (structure.charAt(tmpEnd) == ')' || structure.charAt(tmpEnd) == '(')) {
                            tmpEnd++;
                        }
                        Rectangle rect=new Rectangle(tmpStart, 0, tmpEnd - tmpStart, structureView.getAlignment().getSequenceCount());
                        structureView.getSelectionModel().select(rect, false);

                        if(union==null){
                            union=rect;
                        }
                        else{
                            union.add(rect);
                        }
                        i = tmpEnd;
                    }
                }
                if (union != null) {
                    structureView.showRect(union);
                }
            }

        }
    }

    /**
     * Swaps the default icon and label for sequence, helix, sidearm and non-helical nodes; other
     * nodes keep the default look.
     */
    class InspectorTreeCellRenderer extends DefaultTreeCellRenderer {

        private ImageIcon sequenceIcon = IconLoader.load(IconLoader.SEQUENCE_TREE_ICON);
        private ImageIcon nonHelicalIcon = IconLoader.load(IconLoader.NON_HELICAL_REGIONS_ICON);
        private ImageIcon helixIcon = IconLoader.load(IconLoader.HELIX_TREE_ICON);
        private ImageIcon sidearmIcon = IconLoader.load(IconLoader.SIDEARM_TREE_ICON);

        public InspectorTreeCellRenderer() {

        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            // The superclass call comes first so selection and focus styling are applied before
            // icon and text are replaced.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            if (value instanceof RNASequence) {
                this.setIcon(this.sequenceIcon);
                this.setText(((RNASequence) value).getName());
            }

            if (value instanceof SecondaryStructure.HelicalElement) {
                SecondaryStructure.HelicalElement h = (SecondaryStructure.HelicalElement) value;
                if (h.getType() == SecondaryStructure.SecondaryStructureType.HELIX) {
                    this.setIcon(this.helixIcon);
                    this.setText("Helix (" + h.start() + ", " + h.end() + ")");
                } else if (h.getType() == SecondaryStructure.SecondaryStructureType.SIDEARM) {
                    this.setIcon(this.sidearmIcon);
                    this.setText("Sidearm (" + h.start() + ", " + h.end() + ")");
                }
            }

            if (value instanceof SecondaryStructure.NonHelicalRegions) {
                this.setIcon(this.nonHelicalIcon);
                this.setText("non helical regions");
            }
              return this;
          }
    }
}
