/*
 * A Swing palette that draws the RNA secondary structure of the rows selected in the editor of a
 * SequenceStructureAlignmentFrame. setFrame attaches listeners to that editor, and refresh
 * rebuilds the list of selected sequences from its row selection. refreshView then hands rnaView
 * either a copy of one sequence or, in consensus mode, a new alignment of all selected sequences
 * with the consensus threshold. Two listeners mirror column selections in both directions between
 * the sequences' selection models and rnaView's selection model. A guard flag stops the rnaView
 * side from re-entering itself while it is writing back.
 */
package de.cysalix.bioinformatik.structure.ui;

import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionListener;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.FourSalePalette;
import de.cysalix.bioinformatik.foursale.SequenceStructureAlignmentFrame;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.events.SequenceChangedEvent;
import de.cysalix.bioinformatik.sequence.events.SequenceListener;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * 
 * Palette to view the sequence and secondary structure of RNA sequences.
 * Multiple sequences can be displayed.
 * 
 * 
 */
public class RNAStructurePalette extends FourSalePalette implements ListSelectionListener{

	private Container cp;
	private JComboBox sequencesBox;
	private SequenceStructureAlignmentFrame fr;
	private SequenceStructureAlignmentView view;
	private SequenceStructureAlignment alignment;
	private RNAView rnaView;
	/**
	 * Rows currently selected in the editor, in row order. It stays null until the first refresh,
	 * and the other methods treat null as "no frame yet".
	 */
	private ArrayList<RNASequence> currentSequences;
	private SequenceListener sequenceListener;
	private AlignmentSelectionListener alignmentSelectionListener;
	/**
	 * Set while the rnaView selection listener writes back to the sequence selection models, so
	 * nested calls of that listener return at once.
	 */
	private boolean rnaViewSelectionListenerActive;
	private boolean consensusMode = false;
	private JCheckBox consensusBox;
	private JPanel sequenceNavigationPanel;
	private JPanel footer;
	private JSlider consensusSlider;
	private JTextField consensusValueBox;
	/**
	 * Fraction passed to rnaView.setAlignment in consensus mode. The slider keeps it between 0.51
	 * and 1.0.
	 */
	private double consensusValue = 0.51;
	/**
	 * Last directory used by the save dialog, kept even when the dialog is cancelled.
	 */
	private File currentDirectory;
	private CardLayout centerPanelLayout;
	private JPanel centerPanel;
	private JPanel eastPanel;
	private CardLayout eastPanelLayout;
	private JPanel conservationLegend;
	private JPanel mainPanel;
	private CardLayout mainLayout;

	/**
	 * Creates the palette
	 */
	public RNAStructurePalette(){
		super("Structure Viewer");
		setResizable(true);
		cp = this.getContentPane();
		cp.setLayout(new BorderLayout());
		rnaView = new RNAView("label");
		JToolBar toolBar = new JToolBar();
		
		conservationLegend = new JPanel();
		conservationLegend.setSize(150, 35);
		conservationLegend.setLayout(new BorderLayout(2,2));
		conservationLegend.add(new JLabel("Conservation"), BorderLayout.NORTH);
		conservationLegend.add(new JLabel("0.0"), BorderLayout.WEST);
		conservationLegend.add(new JLabel("1.0"), BorderLayout.EAST);
		ConservationBar conservationBar = new ConservationBar();
		conservationBar.setSize(100, 20);
		conservationLegend.add(conservationBar, BorderLayout.CENTER);
		// A null layout manager lets the legend be placed absolutely with setSize and setLocation.
		// Passing null picks the LayoutManager overload rather than the int overload used for the
		// layout combo box.
		rnaView.setLayout(null);
		rnaView.add(conservationLegend);
		
		conservationLegend.setLocation(10, 10);
		conservationLegend.setBackground(new Color(1.0f, 1.0f, 1.0f, 0.7f));
		conservationLegend.setBorder(new CompoundBorder(new LineBorder(Color.BLACK), new EmptyBorder(2,2,2,2)));
		// The legend is shown only in consensus mode; see setConsensusMode.
		conservationLegend.setVisible(false);
		rnaView.add(conservationLegend);
		
		// Any edit to a watched sequence or structure rebuilds the whole palette.
		sequenceListener = new SequenceListener(){

			@Override
			public void sequenceChanged(SequenceChangedEvent e) {
				refresh();
			}
			
		};
		
		// Copies the column selection of the sequences into rnaView's selection model. A column
		// counts as selected if the mask says so, which is per sequence or OR-ed over all of them
		// in consensus mode.
		alignmentSelectionListener = new AlignmentSelectionListener(){

			@Override
			public void selectionChanged(AlignmentSelectionEvent e) {
				// It is called with a null event before any frame is set, so it must bail out when
				// there is nothing to mirror.
				if (currentSequences == null || alignment == null) return;
				boolean[] mask = getAlignmentSelectionMask();
				for (int i=0; i<mask.length; i++){
					if (mask[i]){
						// Only columns whose state differs are touched, so rnaView gets no
						// needless selection events.
						if ( ! rnaView.getSelectionModel().isSelectedIndex(i))
							rnaView.getSelectionModel().addSelectionInterval(i, i);
					}else{
						if (rnaView.getSelectionModel().isSelectedIndex(i))
							rnaView.getSelectionModel().removeSelectionInterval(i, i);
					}
				}
			}
			
		};
		// Writes selection changes made in rnaView back to the sequences. A column is acted on
		// only where rnaView now disagrees with the current mask.
		rnaView.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Returns early on a nested call, which can happen when the writes below trigger
				// further selection events.
				if (currentSequences == null || currentSequences.size() == 0 || 
					rnaViewSelectionListenerActive) return;
				rnaViewSelectionListenerActive = true;
				ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
				boolean[] mask = getAlignmentSelectionMask();
				for (int i=0; i<mask.length; i++){
					if (mask[i] != selectionModel.isSelectedIndex(i)){
						// In consensus mode every sequence is changed. For example, if column 5
						// was selected in some sequence (mask true) and the user deselects it in
						// rnaView, column 5 is deselected in all sequences.
						if (consensusMode){
							for (RNASequence seq : currentSequences){
								if (mask[i] && seq.getSequence().getSelectionModel().isSelected(i,i, false))
									seq.getSequence().getSelectionModel().deselect(i, i);
								if (! mask[i] && ! seq.getSequence().getSelectionModel().isSelected(i,i, false))
									seq.getSequence().getSelectionModel().select(i, i, false);
							}
						}else{
							// Outside consensus mode only the sequence chosen in the combo box is
							// changed.
							RNASequence seq = currentSequences.get(sequencesBox.getSelectedIndex());
							if (mask[i] && seq.getSequence().getSelectionModel().isSelected(i,i, false))
								seq.getSequence().getSelectionModel().deselect(i, i);
							if (! mask[i] && ! seq.getSequence().getSelectionModel().isSelected(i,i, false))
								seq.getSequence().getSelectionModel().select(i, i, false);
						}
					}
				}
				rnaViewSelectionListenerActive = false;
			}

			
			
		});
		
		JButton svgButton = new JButton("Save");
		svgButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (currentDirectory != null)
					chooser.setCurrentDirectory(currentDirectory);
				chooser.setAcceptAllFileFilterUsed(false);
				FileFilter svg = new FileFilter(){

					@Override
					public boolean accept(File pathname) {
						  // Directories must pass so the user can still navigate; other files pass
						  // only by extension.
						  if (pathname.isDirectory())
							  return true;
						  String extension = FileUtils.getExtension(pathname);
						  if (extension != null) {
							  if (extension.equals("svg") || extension.equals("xml"))
								  return true;
							  else 
								  return false;
						  }
						  return false;
					}

					@Override
					public String getDescription() {
						return "Scalable Vector Graphics (svg)";
					}
				};
				FileFilter png = new FileFilter(){

					@Override
					public boolean accept(File pathname) {
						  if (pathname.isDirectory())
							  return true;
						  String extension = FileUtils.getExtension(pathname);
						  if (extension != null) {
							  if (extension.equals("png"))
								  return true;
							  else 
								  return false;
						  }
						  return false;
					}

					@Override
					public String getDescription() {
						return "PNG";
					}
				};
				FileFilter jpg = new FileFilter(){

					@Override
					public boolean accept(File pathname) {
						  if (pathname.isDirectory())
							  return true;
						  String extension = FileUtils.getExtension(pathname);
						  if (extension != null) {
							  if (extension.equals("jpeg") || extension.equals("jpg"))
								  return true;
							  else 
								  return false;
						  }
						  return false;
					}

					@Override
					public String getDescription() {
						return "JPEG";
					}
				};
				chooser.addChoosableFileFilter(svg);
				chooser.addChoosableFileFilter(png);
				chooser.addChoosableFileFilter(jpg);
				// SVG is the preselected format.
				chooser.setFileFilter(svg);
				int returnVal = chooser.showSaveDialog(FourSale.getMainWindow());
				currentDirectory = chooser.getCurrentDirectory();
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile().getAbsoluteFile();
					try{
						// The format comes from the chosen filter, not the file name. An extension
						// is appended only when the name has none: "rna" under PNG becomes
						// "rna.png", while "rna.txt" under PNG keeps its name and is written as
						// PNG.
						if (chooser.getFileFilter().equals(svg)){
							if (FileUtils.getExtension(file) == null)
								file = new File(file.getAbsolutePath() + ".svg");
							// Declining the overwrite prompt abandons the save without writing
							// anything.
							if (!overwrite(file)) return;
							FileOutputStream fos = new FileOutputStream(file);
							rnaView.toSVG(fos);
							fos.flush();
							fos.close();
						}else if (chooser.getFileFilter().equals(png)){
							if (FileUtils.getExtension(file) == null)
								file = new File(file.getAbsolutePath() + ".png");
							if (!overwrite(file)) return;
							FileOutputStream fos = new FileOutputStream(file);
							rnaView.saveImage(fos, "PNG", 1.0);
							fos.flush();
						    fos.close();
						}else if (chooser.getFileFilter().equals(jpg)){
							if (FileUtils.getExtension(file) == null)
								file = new File(file.getAbsolutePath() + ".jpg");
							if (!overwrite(file)) return;
							FileOutputStream fos = new FileOutputStream(file);
							rnaView.saveImage(fos, "JPG", 1.0);
							fos.flush();
						    fos.close();
						}
					}catch (Exception ex){
						ex.printStackTrace();
						FourSale.showException(ex);
					}
				}
			}
		});
		// The item order matters, because the selected index itself is passed to
		// rnaView.setLayout.
		JComboBox comboBox = new JComboBox(new String[]{"Olsen Layout", 
				"Bruccoleri Layout", "Circular Layout"});
		comboBox.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				rnaView.setLayout(cb.getSelectedIndex());
			}
			
			
		});
		JCheckBox checkBox = new JCheckBox("include Gaps");
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				rnaView.setShowsGaps(cb.isSelected());
			}
		});
		
		toolBar.add(svgButton);
		toolBar.add(comboBox);
		toolBar.add(checkBox);
		
		footer = new JPanel();
		footer.setLayout(new BorderLayout());
		consensusBox = new JCheckBox("consensus");
		
		// User toggles go through setConsensusMode, which keeps the footer cards and the legend in
		// step.
		consensusBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				setConsensusMode(cb.isSelected());
			}
		});
		footer.add(consensusBox, BorderLayout.WEST);
		sequencesBox = new JComboBox();
		// Also fires when refresh repopulates the box, so the view follows the first added
		// sequence.
		sequencesBox.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				refreshView();
			}
			
			
		});
		consensusSlider = new JSlider();
		// With JSlider's default maximum of 100, the slider covers thresholds 0.51 to 1.00 in
		// hundredths.
		consensusSlider.setMinimum(51);
		// The threshold is applied only on mouse release, so the alignment is not rebuilt at every
		// step of a drag. For example, releasing at 75 sets 0.75.
		consensusSlider.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				int value = ((JSlider) e.getSource()).getValue();
				setConsensusValue((double) value / 100);
			}
		});
		consensusSlider.setValue((int) (consensusValue * 100));
		centerPanel = new JPanel();
		centerPanelLayout = new CardLayout();
		centerPanel.setLayout(centerPanelLayout);
		// The card names "sequences" and "consensus" are shared with eastPanel, so one constraint
		// string switches both.
		centerPanel.add(sequencesBox, "sequences");
		centerPanel.add(consensusSlider, "consensus");
		centerPanelLayout.show(centerPanel, "sequences");
		footer.add(centerPanel, BorderLayout.CENTER);
	
		// The footer stays hidden until refresh finds more than one selected sequence.
		footer.setVisible(false);
		
		sequenceNavigationPanel = new JPanel();
		sequenceNavigationPanel.setLayout(new BorderLayout());
		JButton previousSequenceBtn = new JButton("<");
		previousSequenceBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				int newIndex = sequencesBox.getSelectedIndex() -1;
				// Going back from the first item wraps to the last, e.g. with 3 items index 0
				// becomes 2. The modulo that follows then leaves it unchanged.
				if (newIndex == -1)
					newIndex = sequencesBox.getItemCount()-1;
				sequencesBox.setSelectedIndex(newIndex % sequencesBox.getItemCount());
				// Re-syncs rnaView's selection to the column selection of the newly chosen
				// sequence.
				alignmentSelectionListener.selectionChanged(null);
			}
			
		});
		JButton nextSequenceBtn = new JButton(">");
		nextSequenceBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				int newIndex = sequencesBox.getSelectedIndex() +1;
				// Going forward wraps with the modulo, e.g. with 3 items index 2 becomes 0.
				sequencesBox.setSelectedIndex(newIndex % sequencesBox.getItemCount());
				alignmentSelectionListener.selectionChanged(null);
			}
			
		});
		sequenceNavigationPanel.add(previousSequenceBtn, BorderLayout.WEST);
		sequenceNavigationPanel.add(nextSequenceBtn, BorderLayout.EAST);
		
		// A read-only display of the threshold, shown in place of the navigation buttons in
		// consensus mode.
		consensusValueBox = new JTextField(String.valueOf(consensusValue));
		consensusValueBox.setEditable(false);
		consensusValueBox.setVisible(false);
		
		eastPanel = new JPanel();
		eastPanelLayout = new CardLayout();
		eastPanel.setLayout(eastPanelLayout);
		sequenceNavigationPanel.setMaximumSize(new Dimension(60, 50));
		consensusValueBox.setMaximumSize(new Dimension(30, 50));
		eastPanel.add(sequenceNavigationPanel, "sequences");
		eastPanel.add(consensusValueBox, "consensus");
		eastPanelLayout.show(eastPanel, "sequences");
		footer.add(eastPanel, BorderLayout.EAST);
		

		cp.add(toolBar, BorderLayout.NORTH);
		
		mainPanel = new JPanel();
		mainLayout = new CardLayout();
		mainPanel.setLayout(mainLayout);
		JLabel noSelection = new JLabel("No Sequence selected");
		noSelection.setHorizontalAlignment(SwingConstants.CENTER);
		// The "noselection" card is shown whenever refresh finds no selected rows.
		mainPanel.add(noSelection, "noselection");
		mainPanel.add(rnaView, "rnaview");
		cp.add(mainPanel, BorderLayout.CENTER);
		cp.add(footer, BorderLayout.SOUTH);

		setSize(400, 400);		
	}
	
	/**
	 * Does nothing when the value is unchanged. Otherwise it updates the text field, moves the
	 * slider if needed (0.75 becomes 75) and redraws with the new threshold.
	 */
	public void setConsensusValue(double consensusValue){
		if (this.consensusValue != consensusValue){
			this.consensusValue = consensusValue;
			consensusValueBox.setText(String.valueOf(consensusValue));
			if (consensusSlider.getValue() != (int) (consensusValue * 100))
				consensusSlider.setValue((int) (consensusValue * 100));
			refreshView();
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged. Otherwise it syncs the checkbox for calls from
	 * refresh, shows or hides the legend, and flips both footer card panels. It then re-syncs
	 * rnaView's selection for the new mode and redraws.
	 */
	public void setConsensusMode(boolean flag){
		if (consensusMode != flag){
			consensusMode = flag;
			consensusBox.setSelected(flag);
			conservationLegend.setVisible(flag);
			String constraint = (flag ? "consensus" : "sequences");
			centerPanelLayout.show(centerPanel, constraint);
			eastPanelLayout.show(eastPanel, constraint);
			alignmentSelectionListener.selectionChanged(null);
			refreshView();
		}
	}
	
	/**
	 * Builds one flag per alignment column, so alignment and currentSequences must be non-null. In
	 * consensus mode a column is set if any selected sequence selects it: with two sequences
	 * selecting columns {2} and {4}, the mask has 2 and 4 set. Otherwise it mirrors the combo
	 * box's sequence, and stays all false when the list is empty.
	 */
	private boolean[] getAlignmentSelectionMask(){
		boolean[] mask = new boolean[alignment.getSequenceAlignment().getLength()];
		for (int i=0; i<mask.length; i++){
			boolean selected = false;
			if (consensusMode){
				for (RNASequence seq : currentSequences){
					if (seq.getSequence().getSelectionModel().isSelected(i, i, false)){
						selected = true;
						break;
					}
				}
				mask[i] = selected;
			}else{
				if (currentSequences.size() > 0)
					mask[i] = currentSequences.get(sequencesBox.getSelectedIndex()).getSequence().getSelectionModel().isSelected(i, i, false);
			}
		}
		return mask;
	}
	/**
	 * Attaches the palette to a SequenceStructureAlignmentFrame. Other frame types leave the
	 * current state untouched, and the same frame again is ignored.
	 */
	@Override
	public void setFrame(FourSaleFrame frame){
		if (frame == null){
			// A non-null alignment means listeners were attached to view, so they are removed
			// before everything is cleared and refresh shows "noselection".
			if (alignment != null){
				view.getSelectionModel().removeAlignmentSelectionListener(alignmentSelectionListener);
				view.getSequenceSelectionModel().removeListSelectionListener(this);
			}
			fr = null;
			alignment = null;
			refresh();
			return;
		}
		if (frame.equals(fr)) return;
		if (frame instanceof SequenceStructureAlignmentFrame){
			// Listeners are removed while view still refers to the old editor, before it is
			// replaced below.
			if (alignment != null){
				view.getSelectionModel().removeAlignmentSelectionListener(alignmentSelectionListener);
				view.getSequenceSelectionModel().removeListSelectionListener(this);
			}
			fr = (SequenceStructureAlignmentFrame) frame;
			view = fr.getEditor();
			// Refreshing with alignment null first detaches the old sequences and empties the
			// list. The second refresh then fills it from the new editor.
			alignment = null;
			refresh();
			alignment = view.getSequenceStructureAlignment();
			if (alignment != null){
				view.getSelectionModel().addAlignmentSelectionListener(alignmentSelectionListener);
			}
			// The row-selection listener is attached even without an alignment, so selection
			// changes still trigger refresh.
			view.getSequenceSelectionModel().addListSelectionListener(this);
			refresh();
		}
	}
	/**
	 * Rebuilds currentSequences from the editor's selected rows, choosing the card, footer and
	 * consensus mode from how many there are, and re-attaches the sequence listeners.
	 */
	private void refresh(){
		if (currentSequences != null){
			if (alignment != null){
				// check if alignments coincide
				int seqLength = alignment.getSequenceAlignment().getLength();
				int structLength = alignment.getStructureAlignment().getLength();
				// If the sequence and structure alignments, or any current sequence, disagree in
				// length, the refresh is abandoned and the previous state and listeners stay as
				// they were.
				if (seqLength != structLength) return;
				for (RNASequence sequence : currentSequences){
					if ((sequence.getSequence().getAlignedSequence().length() != seqLength) || 
						(sequence.getStructure().getAlignedSequence().length() != structLength)) 
						return;
				}
				
			}
			// Old sequences are detached before the list is replaced, so edits to them no longer
			// trigger refresh.
			for (RNASequence sequence : currentSequences){
				sequence.getSequence().removeSequenceListener(sequenceListener);
				sequence.getStructure().removeSequenceListener(sequenceListener);
			}
		}
		currentSequences = new ArrayList<RNASequence>();
		sequencesBox.removeAllItems();
		if (alignment != null){
			for (int i=0; i<alignment.getSequences().size(); i++) {
				if (view.getSequenceSelectionModel().isSelectedIndex(i)){
					RNASequence seq = alignment.getSequences().get(i);
					currentSequences.add(seq);
					sequencesBox.addItem(seq.getName());
				}
			}
		}
		if (currentSequences.size() == 0){
			mainLayout.show(mainPanel, "noselection");
		}else{
			mainLayout.show(mainPanel, "rnaview");
		}
		footer.setVisible(currentSequences.size() > 1);
		// Selecting several rows switches to consensus mode automatically. With one row, consensus
		// mode is forced off and its checkbox disabled.
		setConsensusMode(currentSequences.size() > 1);
		consensusBox.setEnabled(currentSequences.size() > 1);
		refreshView();
		if (currentSequences != null){
			for (RNASequence sequence : currentSequences){
				sequence.getSequence().addSequenceListener(sequenceListener);
				sequence.getStructure().addSequenceListener(sequenceListener);
			}
		}
		// Re-syncs rnaView's selection with the rebuilt sequence list.
		alignmentSelectionListener.selectionChanged(null);
	}
	/**
	 * Sends rnaView either a new RNASequence built from the aligned sequence and structure strings
	 * of one sequence, or, in consensus mode with at least two sequences, a new
	 * SequenceStructureAlignment with the current threshold.
	 */
	public void refreshView(){
		if (currentSequences == null) return;
		if (! consensusMode && currentSequences.size() > 0){
			int index = sequencesBox.getSelectedIndex();
			// Math.max handles index -1, which occurs when the combo box has no selection yet, by
			// falling back to the first sequence.
			RNASequence s = currentSequences.get(Math.max(index, 0));
			RNASequence copy = new RNASequence(new Sequence(s.getName(), s.getSequence().getAlignedSequence()), s
					.getStructure().getAlignedSequence());
			rnaView.setSequence(copy);
		}else if (currentSequences.size() > 1){
			SequenceStructureAlignment seqStructAlignment = new SequenceStructureAlignment(
					currentSequences);
			rnaView.setAlignment(seqStructAlignment, consensusValue);
			
		}
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		refresh();
	}
	/**
	 * Returns true for a file that does not exist. For an existing file it returns true only when
	 * the user answers Yes; No or closing the dialog gives false.
	 */
	private static boolean overwrite(File f) {
		if (f.exists()) {
		int option = JOptionPane.showConfirmDialog(null, "File "
				+ f.getAbsolutePath() + " exists, do you want to overwrite it?",
				"Warning", JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION)
			return true;
		return false;
		}
		return true;
	}
	
	/**
	 * Paints a horizontal gradient from beginColor at the left edge to endColor at the right edge,
	 * matching the legend's 0.0 and 1.0 labels.
	 */
	private static class ConservationBar extends JPanel{
		@Override
		public void paintComponent(Graphics g){
			super.paintComponent(g);
			Color beginColor = new Color(255, 26, 0);
			Color endColor = new Color(1, 173, 78);
			Graphics2D g2d = (Graphics2D)g;
			
			GradientPaint gp = new GradientPaint(0, 0, beginColor, getWidth(), 0, endColor);
			g2d.setPaint(gp);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		}
	}

}
