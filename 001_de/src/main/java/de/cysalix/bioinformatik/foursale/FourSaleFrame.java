/*
 * Abstract internal frame shared by the alignment editors; it owns an undo manager and its own
 * Edit and Sequence menus, which the menu bar shows while this frame is current. The menu items
 * call undo, redo and the two abstract show and hide methods that subclasses implement, and undo
 * and redo raise isUndoOrRedo only for the length of the undo manager call.
 */
package de.cysalix.bioinformatik.foursale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;

/**
 * The FourSaleFrame represents the JInternalFrame of FourSale.
 * It is inherited by AlignmentFrame and SequenceStructureAlignmentFrame
 * and contains the neccessary structures and methods appearing in both frames.
 */
public abstract class FourSaleFrame extends JInternalFrame
{
	private FrameType type;

	public static enum FrameType{
		SequenceAlignmentFrame,
		SequenceStructureAlignmentFrame;
	}
	
	/**
	 * True only while undo or redo is inside the undo manager, which lets code reached from those
	 * calls see that an edit is being replayed.
	 */
	protected boolean isUndoOrRedo = false;
	protected UndoManager undoManager = new UndoManager();
	
	/**
	 * Runs during field initialization, after the JInternalFrame constructor and before the
	 * constructor body; it needs undoManager declared above it, and undoItem and redoItem must
	 * keep no initializer or their later declarations would overwrite what this call assigned.
	 */
	protected JMenu editMenu = initEditMenu();
	protected JMenuItem undoItem;
	protected JMenuItem redoItem;
	
	protected JMenu sequencesMenu = initSequencesMenu();
	protected JMenuItem showSelectedSequences;
	protected JMenuItem hideSelectedSequences;

	public FourSaleFrame(String name, FrameType type)
	{
		super(name, true, true, true, true);
		this.type = type;
	}
	
	protected JMenu initSequencesMenu()
	{
		JMenu menu = new JMenu("Sequence");
		showSelectedSequences  = new JMenuItem("show selected sequences");
		menu.add(showSelectedSequences);
		showSelectedSequences.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showSelectedSequences();						
			}			
		});
		hideSelectedSequences = new JMenuItem("hide selected sequences");
		menu.add(hideSelectedSequences);
		hideSelectedSequences.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				hideSelectedSequences();
			}
		});		
		return menu;
	}

	protected JMenu initEditMenu()
	{
		JMenu menu = new JMenu("Edit");
		undoItem = new JMenuItem("undo");
		menu.add(undoItem);
		undoItem.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{
				undo();						
			}			
		});
		redoItem = new JMenuItem("redo");
		menu.add(redoItem);
		redoItem.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{
				redo();
			}
		});
		refreshUndoRedoItems();
		return menu;
	}

	public FrameType getType()
	{
		return type;
	}
	
	public JMenu editMenu()
	{
		return editMenu;
	}
	
	public JMenu sequencesMenu()
	{
		return sequencesMenu;
	}

	public UndoManager getUndoManager()
	{
		return undoManager;
	}

	public void undo()
	{
		isUndoOrRedo = true;
		// UndoManager.undo throws CannotUndoException when there is nothing to undo.
		undoManager.undo();
		isUndoOrRedo = false;
	}

	public void redo()
	{
		isUndoOrRedo = true;
		undoManager.redo();
		isUndoOrRedo = false;
	}
	
	protected void refreshUndoRedoItems()
	{
		undoItem.setEnabled(undoManager.canUndo());
		redoItem.setEnabled(undoManager.canRedo());
	}
	
	public abstract void showSelectedSequences();
	
	public abstract void hideSelectedSequences();
}
