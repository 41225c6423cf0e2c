/*
 * Palette that lists the sequence names of the current frame's alignment and moves the selected
 * ones one row up or down. setFrame, which the desktop manager calls when a frame is activated or
 * closed, points the NameModel at that frame's alignment and gives the list the editor's own
 * selection model, so palette and editor share one selection. The buttons walk the selection and
 * call moveSequence for each row that can shift, carrying its selection along.
 */
package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.structure.alignment.NameModel;
import de.cysalix.bioinformatik.structure.alignment.SequenceNameList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allows to move sequences up or down in an Alignment or Structure Alignment.
 */
public class RearrangeSequencesPalette extends FourSalePalette implements ListSelectionListener
{
	private FourSaleFrame frame;
	private SequenceNameList list;
	private NameModel nameModel;
	
	private JButton moveUp;
	private JButton moveDown;
	
	public RearrangeSequencesPalette()
		{
		super("Rearrange Sequences");
		setResizable(true);
		nameModel = new NameModel();
		list = new SequenceNameList(nameModel);
		
		moveUp = new JButton("moveUp");
		moveUp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int min = list.getMinSelectionIndex();
				int max = list.getMaxSelectionIndex();
				
				for(int i = list.getMinSelectionIndex(); i <= list.getMaxSelectionIndex(); i++)
				{
					// A row moves only if the row above is not selected, so selected rows never
					// swap with each other. Example: {2,3} becomes {1,3} then {1,2}, as the loop
					// bounds are re-read after each move; {0,1} stays, because i>0 keeps row 0 and
					// row 1 then finds row 0 still selected.
					if(list.isSelectedIndex(i) && !list.isSelectedIndex(i-1))
					{
						if(i>0)
						{
							moveSequence(i, i-1);
							list.getSelectionModel().removeSelectionInterval(i, i);
							list.getSelectionModel().addSelectionInterval(i-1, i-1);
						}
					}
				}
			}
		});

		moveDown = new JButton("moveDown");
		moveDown.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int max = list.getMaxSelectionIndex();
				int min = list.getMinSelectionIndex();
				
				for(int i = list.getMaxSelectionIndex(); i >= list.getMinSelectionIndex(); i--)
				{
					// Mirror of moveUp, walking from the bottom so that in a list of at least six
					// rows {3,4} becomes {3,5} and then {4,5}; the size check keeps the last row
					// in place.
					if(list.isSelectedIndex(i) && !list.isSelectedIndex(i+1))
					{
						if(i<list.getModel().getSize()-1)
						{
							moveSequence(i, i+1);
							list.getSelectionModel().removeSelectionInterval(i, i);
							list.getSelectionModel().addSelectionInterval(i+1, i+1);
						}
					}
				}
			}
		});

		JToolBar toolbar = new JToolBar();
		toolbar.add(moveUp);
		toolbar.add(moveDown);
		
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	
	/**
	 * Moves a Sequence in the alignment of the current frame from one position to another.
	 * @param from
	 * @param to
	 */
	private void moveSequence(int from, int to)
	{
		// Any other frame, including null, leaves every alignment unchanged.
		if(frame instanceof SequenceStructureAlignmentFrame)
		{
			SequenceStructureAlignmentFrame ssaf = (SequenceStructureAlignmentFrame) frame;
			ssaf.getAlignment().moveSequence(from, to);
		}
		else if(frame instanceof AlignmentFrame)
		{
			AlignmentFrame af = (AlignmentFrame) frame;
			af.getAlignment().moveSequence(from, to);
		}
	}
	
	/**
	 * Links the select Frame to the Model of the JList by returning its AbstractAlignment
	 * and SequenceSelectionModel
	 */
	@Override
	public void setFrame(FourSaleFrame frame)
	{
		this.frame = frame;
		
		if(frame instanceof SequenceStructureAlignmentFrame)
		{
			SequenceStructureAlignmentFrame ssaf = (SequenceStructureAlignmentFrame) frame;
			nameModel.setModel(ssaf.getAlignment().getSequenceAlignment());
			list.setModel(nameModel);
			list.setSelectionModel(ssaf.getEditor().getSequenceSelectionModel());
		}
		else if(frame instanceof AlignmentFrame)
		{
			AlignmentFrame af = (AlignmentFrame) frame;
			nameModel.setModel(af.getAlignment());
			list.setModel(nameModel);
			list.setSelectionModel(af.getEditor().getSequenceSelectionModel());
		}
		else
		{
			// With no alignment frame the list shows nothing but keeps its previous selection
			// model.
			list.setModel(new DefaultListModel());
		}
		list.getSelectionModel().addListSelectionListener(this);
		refreshButtons();
	}

	public void valueChanged(ListSelectionEvent e) 
	{
		refreshButtons();
	}
	
	public void refreshButtons()
	{
		// Both buttons are enabled whatever the selection; the loops and their edge checks decide
		// what actually moves.
		moveUp.setEnabled(true);
		moveDown.setEnabled(true);
	}
}
