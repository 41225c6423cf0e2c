/*
 * Searches the active alignment frame for a sequence pattern, a structure pattern or both, and
 * selects every hit in the editor. setFrame records the frame and turns the inputs on or off to
 * suit its type. The search button uppercases the input, escapes it unless regular-expression mode
 * is ticked, and asks the alignment for one matcher per row. Each hit becomes a one-row rectangle
 * of selected columns.
 */
package de.cysalix.bioinformatik.foursale;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cysalix.bioinformatik.structure.CombinedMatcher;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class SearchPalette extends FourSalePalette {
	private JTextField sequenceField;
	private JTextField structureField;
	private JCheckBox sequenceBox;
	private JCheckBox structureBox;
	private JCheckBox useRegexpBox;
	private JButton searchButton;
	
	private FourSaleFrame frame;

	public SearchPalette() {
		super("Search");
		sequenceField = new JTextField();
		structureField = new JTextField();

		sequenceBox = new JCheckBox();
		sequenceBox.setSelected(true);

		structureBox = new JCheckBox();
		structureBox.setSelected(true);

		useRegexpBox = new JCheckBox();

		searchButton = new JButton("Search");

		sequenceBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sequenceField.setEnabled(sequenceBox.isSelected());

			}
		});

		structureBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				structureField.setEnabled(structureBox.isSelected());
			}
		});

		searchButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String sequence = sequenceField.getText().toUpperCase();
				String structure = structureField.getText().toUpperCase();
				
				// Without the regexp box, escaping makes the text match literally, so a typed "."
				// matches only a dot.
				if(!useRegexpBox.isSelected()) {
					sequence = EscapeChars.forRegex(sequence);
					structure = EscapeChars.forRegex(structure);
				}
				
				if (frame instanceof SequenceStructureAlignmentFrame) {
					SequenceStructureAlignmentFrame alnFrame = (SequenceStructureAlignmentFrame) frame;
					
					// Clears the old selection first, so one search's hits replace those of the
					// previous search.
					alnFrame
							.getEditor()
							.getSequenceView()
							.getSelectionModel().
							deselectAll();
					
					if (sequenceBox.isSelected() && structureBox.isSelected()) {
						int i = 0;
						CombinedMatcher matcher[] = alnFrame.getAlignment()
								.match(sequence, structure);
						for (CombinedMatcher m : matcher) {
							// Restarting find one past the last start also finds overlapping hits:
							// for "AA" in "AAA", the loop finds index 0, restarts at 1, finds
							// index 1, then fails at 2.
							for (int start = 0; start <= alnFrame.getAlignment().getSequenceAlignment()
									.getSequence(i).length() && m.find(start); start = m
									.start() + 1) {
								alnFrame
										.getEditor()
										.getSequenceView()
										.getSelectionModel()
										.select(new Rectangle(
												m.start(),
												i,
												m.end() - m.start(), 1), 
											false);
							}
							// Row index equals the matcher's position in the returned array, so
							// there must be exactly one matcher per row, in row order.
							i++;
						}
					}

					else if (sequenceBox.isSelected()) {
						// Sequence-only hits go to the sequence view; when both boxes are ticked,
						// the combined hits also land in the sequence view.
						Matcher matcher[] = alnFrame.getAlignment()
								.getSequenceAlignment().match(sequence);
						int i = 0;
						for (Matcher m : matcher) {
							for (int start = 0; start <= m.regionEnd() && m.find(start); start = m
									.start() + 1) {
								alnFrame
										.getEditor()
										.getSequenceView()
										.getSelectionModel()
										.select(new Rectangle(
												m.start(),
												i,
												m.end() - m.start(), 1), 
												false);
							}
							i++;
						}
					}
					else if (structureBox.isSelected()) {
						// Structure-only hits are selected in the structure view rather than the
						// sequence view.
						Matcher matcher[] = alnFrame.getAlignment()
								.getStructureAlignment().match(structure);
						int i = 0;
						for (Matcher m : matcher) {
							for (int start = 0; start <= m.regionEnd() && m.find(start); start = m
									.start() + 1) {
								alnFrame
										.getEditor()
										.getStructureView()
										.getSelectionModel()
										.select(new Rectangle(
												m.start(),
												i,
												m.end() - m.start(), 1), 
												false);
							}
							i++;
						}
					}
				} else if (frame instanceof AlignmentFrame && sequenceBox.isSelected()) {
					// A plain alignment frame searches sequences only; with the sequence box
					// unticked, the click does nothing.
					AlignmentFrame alnFrame = (AlignmentFrame) frame;
					
					alnFrame
							.getEditor()
							.getSelectionModel().
							deselectAll();
					
					Matcher matcher[] = alnFrame.getAlignment().match(sequence);
					int i = 0;
					for (Matcher m : matcher) {
						// Unlike the loops above, plain find continues after each match's end, so
						// "AA" in "AAA" selects only columns 0–1.
						while (m.find()) {
							alnFrame
									.getEditor()
									.getSelectionModel()
									.select(new Rectangle(
											m.start(),
											i,
											m.end() - m.start(), 1), false);
						}
						i++;
					}
				}

			}
		});

		// Five columns (label, gap, 100dlu field, gap, checkbox) and three grouped rows, so the
		// sequence, structure and regexp rows share one height.
		FormLayout layout = new FormLayout(
				"right:p, 2dlu, 100dlu, 2dlu, min", "pref, 4dlu, pref, 4dlu, pref");
		layout.setRowGroups(new int[][] { { 1, 3, 5} });
		PanelBuilder pb = new PanelBuilder(layout);
		pb.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		pb.addLabel("sequence", cc.xy(1, 1));
		pb.add(sequenceField, cc.xy(3, 1));
		pb.add(sequenceBox, cc.xy(5, 1));
		pb.addLabel("structure", cc.xy(1, 3));
		pb.add(structureField, cc.xy(3, 3));
		pb.add(structureBox, cc.xy(5, 3));
		pb.addLabel("regular expression", cc.xy(3, 5));
		pb.add(useRegexpBox, cc.xy(5,5));
		this.setLayout(new BorderLayout());
		this.add(pb.getPanel(), BorderLayout.CENTER);
		this.add(searchButton, BorderLayout.SOUTH);
	}

	@Override
	public void setFrame(FourSaleFrame frame) {
		this.frame = frame;
		// Enables inputs by frame type: nothing with no frame, everything for a sequence-structure
		// frame, and only the sequence inputs otherwise.
		if (frame == null) {
			sequenceBox.setEnabled(false);
			structureBox.setEnabled(false);
			sequenceField.setEnabled(false);
			structureField.setEnabled(false);
		} else if (frame.getType() == FourSaleFrame.FrameType.SequenceStructureAlignmentFrame) {
			sequenceBox.setEnabled(true);
			structureBox.setEnabled(true);
			sequenceField.setEnabled(true);
			structureField.setEnabled(true);
		} else {
			sequenceBox.setEnabled(true);
			structureBox.setEnabled(false);
			sequenceField.setEnabled(true);
			structureField.setEnabled(false);
		}
	}
}
