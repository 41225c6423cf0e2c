/*
 * Builds the top menu bar and keeps it in step with whichever alignment frame is current. The
 * constructor creates the File and Help menus once and ends with setCurrentFrame(null). Each
 * setCurrentFrame call enables the save and export items that fit the frame's type and calls
 * refresh, which rebuilds the bar from File, the current frame's own Edit and Sequence menus, the
 * desktop manager's Window menu and Help. The save and export methods reach the current frame's
 * alignment and hand it to static FourSale calls, and FourSale's desktop manager must already
 * exist when the bar is built.
 */
package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.foursale.splash.About;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The FourSaleMenuBar handles the highest menu hierachy consisting of "File",
 * "Edit", "Sequence", "Window" and "Help".
 */
public class FourSaleMenuBar extends JMenuBar
{
	private FourSale fourSale;
	
	/**
	 * Null while no frame is current; the save, export, undo and redo actions here check it first
	 * and then do nothing.
	 */
	private FourSaleFrame currentFrame;
	
	private About aboutPalette;
	
	/* components of the (highest level of) menu */
	private JMenu fileMenu;
	private JMenu dummyEditMenu;
	private JMenu dummySequencesMenu;
	private JMenu helpMenu;
	
	/* components of the fileMenu */
	private JMenuItem openStructuredAlignment;
	private JMenuItem openSequences;
	private JMenuItem openAlignment;
	private JMenuItem openStructuredSequences;
	
	private JMenuItem saveStructuredAlignment;
	private JMenuItem saveSequences;
	private JMenuItem saveAlignment;
	private JMenuItem saveStructuredSequences;
	
	private JMenuItem exportCBCMatrix;

	/**
	 * 
	 * @param fourSale
	 *            the application this menu bar belongs to
	 */
	public FourSaleMenuBar(FourSale fourSale)
	{
		super();
		this.fourSale = fourSale;

		/* initialize the file menu */
		fileMenu = new JMenu("File");
		initOpenMenu();
		initSaveMenu();
		fileMenu.addSeparator();
		initExportMenu();
		fileMenu.addSeparator();
		initPreferencesMenu();
		fileMenu.addSeparator();
		JMenuItem exit = new JMenuItem("Exit");
		fileMenu.add(exit);
		exit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Ends the JVM with status 0 at once, with no prompt to save open alignments.
				System.exit(0);
			}
		});

		// The listeners read currentFrame when clicked, so these items act on whichever frame is
		// current at that moment, not the one current when the menu was built.
		dummyEditMenu = new JMenu("Edit");
		JMenuItem undo = new JMenuItem("undo");
		dummyEditMenu.add(undo);
		undo.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{
				if(currentFrame == null) return;
				currentFrame.undo();						
			}			
		});
		JMenuItem redo = new JMenuItem("redo");
		dummyEditMenu.add(redo);
		redo.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{
				if(currentFrame == null) return;
				currentFrame.redo();
			}
		});
		dummySequencesMenu = new JMenu("Sequences");
		
		helpMenu = new JMenu("Help");
		aboutPalette = new About();
		// Added straight to the desktop's palette layer rather than through the desktop manager's
		// addPalette, so the About palette gets no Window menu entry; this line also needs
		// FourSale's desktop manager to be set up before the menu bar.
		FourSale.getDesktopManager().getDesktop().add(
				aboutPalette, JLayeredPane.PALETTE_LAYER);
		JMenuItem about = new JMenuItem("about");
		about.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				aboutPalette.setVisible(true);
			}
		});
		helpMenu.add(about);
		JMenuItem help = new JMenuItem("help");
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				String cwd = System.getProperty("user.dir");
				String fs = System.getProperty("file.separator");
				String pathToIndex = "file://" + cwd + fs + "help" + fs + "index.html";					
				FourSaleBrowserLaunch.openURL(pathToIndex);
			}
		});
		helpMenu.add(help);
		
		// Must come after the File menu is built, since it disables the save and export items
		// created above; with no frame, the bar carries no Edit or Sequence menu.
		setCurrentFrame(null);
		refresh();
	}

	private void initOpenMenu()
	{
		JMenu open = new JMenu("open");
		fileMenu.add(open);
		openAlignment = new JMenuItem("alignment");
		openStructuredAlignment = new JMenuItem("alignment including secondary structures");
		openSequences = new JMenuItem("sequences");
		openStructuredSequences = new JMenuItem("sequences including secondary structures");
		open.add(openAlignment);
		open.add(openStructuredAlignment);
		open.addSeparator();
		open.add(openSequences);
		open.add(openStructuredSequences);
		openAlignment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FourSale.openAlignment();
			}
		});
		openStructuredAlignment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FourSale.openStructuredAlignment();
			}
		});
		openSequences.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FourSale.openSequences();
			}
		});
		openStructuredSequences.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FourSale.openStructuredSequences();
			}
		});
		
	}

	private void initSaveMenu()
	{
		JMenu save = new JMenu("save");
		fileMenu.add(save);
		saveAlignment = new JMenuItem("alignment");
		saveStructuredAlignment = new JMenuItem("alignment including secondary structures");
		saveSequences = new JMenuItem("sequences");
		saveStructuredSequences = new JMenuItem("sequences including secondary structures");
		save.add(saveAlignment);
		save.add(saveStructuredAlignment);
		save.addSeparator();
		save.add(saveSequences);
		save.add(saveStructuredSequences);
		saveAlignment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAlignment();
			}
		});
		saveStructuredAlignment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveStructuredAlignment();
			}
		});
		saveSequences.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveSequences();
			}
		});
		saveStructuredSequences.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveStructuredSequences();
			}
		});
	}

	private void initImportMenu()
	{
		JMenu importMenu = new JMenu("import");
		fileMenu.add(importMenu);
	}
	
	private void initPreferencesMenu()
	{
		JMenu preferencesMenu = new JMenu("preferences");
		JMenuItem colorReset = new JMenuItem("restore default colors");
		colorReset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				FourSale.restoreDefaultColors();
			}
		});
		preferencesMenu.add(colorReset);
		fileMenu.add(preferencesMenu);
	}
	
	private void initExportMenu()
	{
		JMenu exportMenu = new JMenu("export");
		fileMenu.add(exportMenu);
		
		exportCBCMatrix = new JMenuItem("cbc matrix");
		exportCBCMatrix.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveCBCMatrix();
			}
		});
		exportMenu.add(exportCBCMatrix);
		
	}

	/**
	 * Set the current frame to the frame selected;
	 * inform the menu items that apply to this frame
	 * @param frame
	 */
	public void setCurrentFrame(FourSaleFrame frame)
	{
		currentFrame = frame;
		if (frame == null)
		{
			saveAlignment.setEnabled(false);
			saveStructuredAlignment.setEnabled(false);
			saveSequences.setEnabled(false);
			saveStructuredSequences.setEnabled(false);
			exportCBCMatrix.setEnabled(false);
		}
		else
		{
			// A plain alignment frame allows saving only the alignment and its sequences; a
			// structure alignment frame enables all four save items and the CBC matrix export.
			if(frame.getType().equals(FourSaleFrame.FrameType.SequenceAlignmentFrame))
			{
				saveAlignment.setEnabled(true);
				saveStructuredAlignment.setEnabled(false);
				saveSequences.setEnabled(true);
				saveStructuredSequences.setEnabled(false);
				exportCBCMatrix.setEnabled(false);
			}
			else if(frame.getType().equals(FourSaleFrame.FrameType.SequenceStructureAlignmentFrame))
			{
				saveAlignment.setEnabled(true);
				saveStructuredAlignment.setEnabled(true);
				saveSequences.setEnabled(true);
				saveStructuredSequences.setEnabled(true);
				exportCBCMatrix.setEnabled(true);
			}
		}
				
		refresh();
	}
	
	public void refresh()
	{
		// Rebuilt from scratch so that switching frames swaps in that frame's own Edit and
		// Sequence menus; revalidate and repaint are needed for the changed contents to show.
		removeAll();
		add(fileMenu);
		if (currentFrame != null)
		{
			add(currentFrame.editMenu());
			add(currentFrame.sequencesMenu());
		}
		add(FourSale.getDesktopManager().windowMenu());
		add(helpMenu);
		revalidate();
		repaint();
	}
	
	/**
	 *  Save the alignment of the current frame without secondary structures.
	 */
	public void saveAlignment()
	{
		if (currentFrame == null)
		{
			return;
		}
				
		if (currentFrame instanceof SequenceStructureAlignmentFrame)
		{
			// For a structure frame only the inner sequence alignment is saved, so the secondary
			// structures are left out; other frame types save nothing.
			SequenceStructureAlignmentFrame frame = 
				(SequenceStructureAlignmentFrame) currentFrame;
			FourSale.saveAlignment(
					frame.getEditor().getSequenceStructureAlignment().
					getSequenceAlignment());
		}
		else if(currentFrame instanceof AlignmentFrame)
		{
			AlignmentFrame frame = (AlignmentFrame) currentFrame;
			FourSale.saveAlignment(frame.getAlignment());
		}
	}
	
	public void saveStructuredAlignment()
	{
		if (currentFrame == null)
		{
			return;
		}

		// Only structure frames have structures to save; for any other frame this does nothing,
		// matching the item being disabled for them in setCurrentFrame.
		if (currentFrame instanceof SequenceStructureAlignmentFrame)
		{
			SequenceStructureAlignmentFrame frame = 
				(SequenceStructureAlignmentFrame) currentFrame;
			FourSale.saveStructuredAlignment(
					frame.getEditor().getSequenceStructureAlignment());
		}
	}

	public void saveSequences()
	{
		if (currentFrame == null) return;
		
		if (currentFrame instanceof SequenceStructureAlignmentFrame)
		{
			SequenceStructureAlignmentFrame frame =	(SequenceStructureAlignmentFrame) currentFrame;
			// Both branches pass just the sequence list of the alignment, without structures.
			FourSale.saveSequences(frame.getEditor().getSequenceStructureAlignment().
					getSequenceAlignment().getSequences());
		}
		else if(currentFrame instanceof AlignmentFrame)
		{
			AlignmentFrame frame = (AlignmentFrame) currentFrame;
			FourSale.saveSequences(frame.getAlignment().getSequences());
		}
	}
	
	public void saveStructuredSequences()
	{
		if (currentFrame == null) return;
		
		if (currentFrame instanceof SequenceStructureAlignmentFrame)
		{
			SequenceStructureAlignmentFrame frame =	(SequenceStructureAlignmentFrame) currentFrame;
			// Takes the sequences from the structure alignment itself rather than from its inner
			// sequence alignment, as saveSequences does.
			FourSale.saveStructuredSequences(frame.getEditor().getSequenceStructureAlignment().
					getSequences());
		}
	}

	public void saveCBCMatrix()
	{
		if (currentFrame == null) return;
		
		// The CBC matrix is exported only from structure alignment frames; for others nothing
		// happens.
		if (currentFrame instanceof SequenceStructureAlignmentFrame)
		{
			SequenceStructureAlignmentFrame frame =	(SequenceStructureAlignmentFrame) currentFrame;
			FourSale.exportCBCMatrix(frame.getEditor().getSequenceStructureAlignment());
		}		
	}
}
