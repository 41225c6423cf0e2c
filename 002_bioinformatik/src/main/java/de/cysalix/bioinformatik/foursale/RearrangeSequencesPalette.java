/*
 * Shows the current alignment's sequence names in a list and lets the user move selected rows up
 * or down one position. setFrame must be called first: it points the list at the frame's alignment
 * and gives the list the editor's sequence selection model. Because of that shared model,
 * selection changes made here and in the editor are the same selection. Each button click walks
 * the selection, reorders the alignment through moveSequence and shifts each moved row's selection
 * with it.
 */
package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.structure.alignment.NameModel;
import de.cysalix.bioinformatik.structure.alignment.SequenceNameList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RearrangeSequencesPalette extends FourSalePalette implements ListSelectionListener {

	/**
	 * Frame whose alignment is listed and reordered; null until setFrame gets a frame, and while
	 * it is null moveSequence does nothing.
	 */
	private FourSaleFrame frame;
	private SequenceNameList list;
	private NameModel nameModel;
	private JButton moveUp;
	private JButton moveDown;

	public RearrangeSequencesPalette() {
		super("Rearrange Sequences");
		this.setResizable(true);
		nameModel = new NameModel();
		list = new SequenceNameList(nameModel);
		moveUp = new JButton("moveUp");
		moveUp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Walks upward and moves a row only if the row above is free, so a block stays
				// together and each row moves at most once per click; e.g. selection {2,3,5}
				// becomes {1,2,4}, while {0,1} stays put because row 0 cannot rise and row 1 is
				// blocked by it.
				int firstSelected = list.getMinSelectionIndex();
				int lastSelected = list.getMaxSelectionIndex();
				for (int i = list.getMinSelectionIndex(); i <= list
						.getMaxSelectionIndex(); i++) {
					if (list.isSelectedIndex(i)
							&& (!list.isSelectedIndex(i - 1)) && i > 0) {
						moveSequence(i, i - 1);
						list.getSelectionModel().removeSelectionInterval(i, i);
						list.getSelectionModel().addSelectionInterval(i - 1,
								i - 1);
					}
				}
			}
		});
		moveDown = new JButton("moveDown");
		moveDown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Walks from the bottom up so a row shifted to i+1 is not visited again; a
				// selected last row, or a row directly above another selected one, stays in place.
				int lastSelected = list.getMaxSelectionIndex();
				int firstSelected = list.getMinSelectionIndex();
				for (int i = list.getMaxSelectionIndex(); i >= list
						.getMinSelectionIndex(); i--) {
					if (list.isSelectedIndex(i) && (!list.isSelectedIndex(i+1)) && i < list.getModel().getSize() - 1) {						
						moveSequence(i, i+1);
						list.getSelectionModel().removeSelectionInterval(i, i);
						list.getSelectionModel().addSelectionInterval(i + 1,
								i + 1);
					}
				}
			}
		});
		JToolBar toolbar = new JToolBar();
		toolbar.add(moveUp);
		toolbar.add(moveDown);
		this.setLayout(new BorderLayout());
		this.add(toolbar, BorderLayout.NORTH);
		this.add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * Only the two alignment frame kinds are handled; for any other frame, or none, the call does
	 * nothing, so the list and the selection can drift apart from the data.
	 */
	private void moveSequence(int from, int to) {
		if (frame instanceof SequenceStructureAlignmentFrame) {
			SequenceStructureAlignmentFrame ssaf = (SequenceStructureAlignmentFrame) frame;
			ssaf.getAlignment().moveSequence(from, to);
		} else if (frame instanceof AlignmentFrame) {
			AlignmentFrame af = (AlignmentFrame) frame;
			af.getAlignment().moveSequence(from, to);
		}
	}

	@Override
	public void setFrame(FourSaleFrame frame) {
		// Setting the same frame again returns early, so the selection listener is not added a
		// second time.
		if (this.frame != null && this.frame.equals(frame))
			return;
		else if (frame == null) {
			this.frame = null;
			return;
		} else {
			this.frame = frame;
			if (frame instanceof SequenceStructureAlignmentFrame) {
				SequenceStructureAlignmentFrame ssaf = (SequenceStructureAlignmentFrame) frame;
				nameModel.setModel(ssaf.getAlignment()
						.getSequenceAlignment());
				list.setModel(nameModel);
				ListSelectionModel model = ssaf.getEditor()
						.getSequenceSelectionModel();
				// Records the editor's selected indices, installs the editor's model on the list,
				// then selects those indices again, so the list opens with the editor's selection.
				List<Integer> selectionIndices = new ArrayList<Integer>();
				for (int i = model.getMinSelectionIndex(); i <= model
						.getMaxSelectionIndex(); i++) {
					if (model.isSelectedIndex(i))
						selectionIndices.add(i);
				}
				list.setSelectionModel(model);
				for (int i = 0; i < selectionIndices.size(); i++) {
					list.addSelectionInterval(selectionIndices.get(i),
							selectionIndices.get(i));
				}
			} else if (frame instanceof AlignmentFrame) {
				AlignmentFrame af = (AlignmentFrame) frame;
				nameModel.setModel(af.getAlignment());
				list.setModel(nameModel);
				ListSelectionModel model = af.getEditor()
						.getSequenceSelectionModel();
				List<Integer> selectionIndices = new ArrayList<Integer>();
				for (int i = model.getMinSelectionIndex(); i <= model
						.getMaxSelectionIndex(); i++) {
					if (model.isSelectedIndex(i))
						selectionIndices.add(i);
				}
				list.setSelectionModel(model);
				for (int i = 0; i < selectionIndices.size(); i++) {
					list.addSelectionInterval(selectionIndices.get(i),
							selectionIndices.get(i));
				}
			} else {
				// Any other frame kind gets an empty list, which leaves nothing to select or move.
				list.setModel(new DefaultListModel<String>());
			}
			list.getSelectionModel().addListSelectionListener(this);
			refreshButtons();
		}

	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	/**
	 * Both buttons are turned on whatever the selection is; the move handlers themselves skip rows
	 * that cannot move.
	 */
	public void refreshButtons() {
		moveUp.setEnabled(true);
		moveDown.setEnabled(true);
	}

}
