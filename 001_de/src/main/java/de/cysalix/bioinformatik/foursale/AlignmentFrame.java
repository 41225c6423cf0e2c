/*
 * Shows a multiple sequence alignment in a Swing frame and builds a toolbar whose buttons and
 * popup menus start alignment and folding tasks on new threads and register each with the FourSale
 * task manager. The constructor sets up the alignment view, attaches two mouse listeners, installs
 * the alignment and then builds the content pane and toolbar. The name list gets a context menu
 * for importing, deleting, exporting and folding sequences; its items act on a row index stored
 * when the menu opens. Each finished alignment change is turned into an undo record. A right click
 * on an alignment cell lets the user recolour that character in the shared colour model.
 */
package de.cysalix.bioinformatik.foursale;

import com.jgoodies.looks.LookUtils;

import de.cysalix.bioinformatik.alignment.AlignmentEdit;
import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentPanel;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.foursale.icons.IconLoader;
import de.cysalix.bioinformatik.foursale.preferences.Preferences;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.foursale.task.Task;
import de.cysalix.bioinformatik.foursale.task.local.LocalClustalW;
import de.cysalix.bioinformatik.foursale.task.local.LocalLara;
import de.cysalix.bioinformatik.foursale.task.local.LocalSequenceToStructureLara;
import de.cysalix.bioinformatik.foursale.task.remote.RemoteClustalW;
import de.cysalix.bioinformatik.foursale.task.remote.RemoteDCA;
import de.cysalix.bioinformatik.foursale.task.remote.RemoteDiAlign;
import de.cysalix.bioinformatik.foursale.task.remote.RemoteRNAfoldService;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceColorModel;
import de.cysalix.bioinformatik.structure.alignment.EditOnlyGapsPolicy;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.xml.rpc.ServiceException;

/**
 * A frame for one alignment; it is also the mouse listener of its own alignment view, where only
 * mouseClicked does work.
 */
public class AlignmentFrame 
extends FourSaleFrame
implements MouseListener
{

                /**
                 * Built when the field is initialised, so it already exists when the constructor
                 * body configures its view and name list.
                 */
                private MultipleAlignmentPanel alignmentPanel = new MultipleAlignmentPanel();

                /**
                 * Filled by createToolBar and shown by the align button; it stays null until
                 * createToolBar has run, and each later call replaces it.
                 */
                private JPopupMenu alignMenu;
                
                /**
                 * Built by createToolBar like alignMenu and shown by the remote folding button; it
                 * holds the single remote RNAfold item.
                 */
                private JPopupMenu remoteFoldMenu;

                private Container cp;
                                      
                /**
                 * Takes only the file name as the frame title; the File object itself is not kept.
                 */
                public AlignmentFrame(File file, MultipleAlignment alignment)
                {
                        this(file.getName(), alignment);
                }
                
                /**
                 * Set-up order: edit policy and listeners first, then the alignment, then the
                 * layout, the toolbar and the final size.
                 */
                public AlignmentFrame(String name, MultipleAlignment alignment) {
                	super(name,FrameType.SequenceAlignmentFrame);      
                	
                        // Installs an EditOnlyGapsPolicy as the view's edit policy before any
                        // alignment is loaded into it.
                        alignmentPanel.getAlignmentView().setEditPolicy(new EditOnlyGapsPolicy());

                        // The name list gets its own listener, which builds the per-row context
                        // menu defined below.
                        alignmentPanel.getNameList().addMouseListener(new NameViewContextMenu());

                        // Registers this frame for clicks on the alignment cells, which are
                        // handled by mouseClicked at the end of the class.
                        alignmentPanel.getAlignmentView().addMouseListener(this);

                        // Installs the alignment and its undo listener before the panel is placed
                        // in the content pane.
                        setAlignment(alignment);

                        cp = getContentPane();

                        cp.setLayout(new BorderLayout());
                        cp.add(alignmentPanel, BorderLayout.CENTER);			
                        // The sequence font from Preferences is applied after the panel has been
                        // added to the container.
                        alignmentPanel.setFont(Preferences.getSequenceFont());

                        // createToolBar also fills alignMenu and remoteFoldMenu, which its buttons
                        // open later.
                        cp.add(createToolBar(), BorderLayout.NORTH);

                        // pack() sizes the frame from its preferred size, so this 600 by 400 size
                        // becomes the starting size.
                        setPreferredSize(new Dimension(600,400));
                        pack();
                }

                /**
                 * Reads the alignment back from the view, so it returns whatever setAlignment last
                 * installed.
                 */
                public MultipleAlignment getAlignment()
                {
                        return alignmentPanel.getAlignmentView().getAlignment();
                }

                /**
                 * Used by the export item of the name-list menu to reach the selection model and
                 * the alignment.
                 */
                public MultipleAlignmentView getEditor()
                {
                        return alignmentPanel.getAlignmentView();
                }
                
                /**
                 * Toolbar order from left to right: editor mode, cursor, ignore gaps, align,
                 * remove selection, manual structures, remote folding, font plus and font minus.
                 * Each align and fold choice starts its task on a new thread first and then hands
                 * it to the task manager.
                 */
                public JToolBar createToolBar()
                {
                        JToolBar toolbar = new JToolBar();

                        // toolbar.add with an Action returns the created JButton, so its border
                        // and tooltip can be set afterwards; the empty 5-pixel border pads each
                        // icon button.
                        JButton select = toolbar.add(new SelectEditorModeAction( alignmentPanel.getAlignmentView() ));
                        select.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        select.setToolTipText("select editor mode");

                        JButton cursor = toolbar.add(new SelectCursorAction( alignmentPanel.getAlignmentView() ));
                        cursor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        cursor.setToolTipText("select cursor");

                        // Starts unchecked; every toggle passes the checkbox's new state straight
                        // to the view.
                        JCheckBox ignoreGaps = new JCheckBox("ignore gaps");
                        ignoreGaps.setSelected(false);
                        ignoreGaps.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent e)
                                {
                                        alignmentPanel.getAlignmentView().setIgnoreGaps(((JCheckBox) e.getSource()).isSelected());
                                }
                        });
                        toolbar.add(ignoreGaps);

                        // Built here but added to the toolbar only after the align button, at the
                        // place set by the add calls further down.
                        JButton removeSelection = new JButton();
                        removeSelection.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        removeSelection.setIcon(IconLoader.load(IconLoader.CLEAR_SELECTION_BUTTON_ICON));
                        removeSelection.setToolTipText("remove selection");
                        removeSelection.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent e)
                                {
                                        alignmentPanel.getAlignmentView().getSelectionModel().deselectAll();
                                }
                        });

                       
                        // Popup behind the align button; its items are added in the order set near
                        // the end of this method, not in the order they are built.
                        alignMenu = new JPopupMenu("align");
                        alignMenu.setToolTipText("align");
                       
                        
                        // Runs ClustalW locally on every sequence of the current alignment.
                        JMenuItem localClustal	= new JMenuItem("local ClustalW");

                        localClustal.addActionListener(new ActionListener(){
                        	public void actionPerformed (ActionEvent e){
                        		// Asks whether to keep this frame. getValue returns the Integer of
                        		// the button pressed, so it is compared to a boxed NO_OPTION;
                        		// closing the dialog gives a value that does not match NO_OPTION,
                        		// so the frame stays open.
                        		JOptionPane pane = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
                        		JDialog dialog = pane.createDialog(SwingUtilities.windowForComponent(AlignmentFrame.this),"Info");
                        		dialog.setVisible(true);
                        		Object selectedValue = pane.getValue();
                        		if (Integer.valueOf(JOptionPane.NO_OPTION).equals(selectedValue))
                        		{
                        			// Only No closes this frame; the task below is still created
                        			// in both cases and reads its sequences from alignmentPanel
                        			// after dispose.
                        			dispose();
                        		}
                        		try{
                        			// The task title is "ClustalW " plus the frame title; a
                        			// rejected task raises InvalidTaskException, which is printed
                        			// and shown, and no thread is started for it.
                        			LocalClustalW clustal = new LocalClustalW("ClustalW " + getTitle(),alignmentPanel.getAlignmentView().getAlignment().getSequences());
                        			Thread t = new Thread(clustal);
                        			t.start();
                        			FourSale.getTaskManager().addTask(clustal);
                        		} catch(InvalidTaskException e1)
                        		{
                        			e1.printStackTrace();
                        			FourSale.showException(e1);
                        		}
                        		
                        	}
                        });
                        
                        
                        // Same keep-view prompt as the local item, but the remote task is guarded
                        // by ServiceException instead.
                        JMenuItem remoteClustal = new JMenuItem("remote ClustalW");

                        remoteClustal.addActionListener(new ActionListener(){
                        	public void actionPerformed (ActionEvent e){
                        		JOptionPane pane = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
                        		JDialog dialog = pane.createDialog(SwingUtilities.windowForComponent(AlignmentFrame.this),"Info");
                        		dialog.setVisible(true);
                        		Object selectedValue = pane.getValue();
                        		if (Integer.valueOf(JOptionPane.NO_OPTION).equals(selectedValue))
                        		{
                        			dispose();
                        		}
                        		try {
                        			RemoteClustalW clustal = new RemoteClustalW("ClustalW " + getTitle(),alignmentPanel.getAlignmentView().getAlignment().getSequences());	
                        			Thread t = new Thread(clustal);
                        			t.start();
                        			FourSale.getTaskManager().addTask(clustal);
                        		} catch (ServiceException e1) {
                        			e1.printStackTrace();
                        			FourSale.showException(e1);
                        		}   		
                        	}
                        });
                        
                        // Remote DiAlign on all sequences, titled "Remote DiAlign " plus the frame
                        // title, with the same prompt and ServiceException handling.
                        JMenuItem remoteDiAlign = new JMenuItem("remote DiAlign");
                        
                        remoteDiAlign.addActionListener(new ActionListener(){
                        		public void actionPerformed (ActionEvent e){
                        			JOptionPane pane = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
                        			JDialog dialog = pane.createDialog(SwingUtilities.windowForComponent(AlignmentFrame.this),"Info");
                        			dialog.setVisible(true);
                        			Object selectedValue = pane.getValue();
                        			if (Integer.valueOf(JOptionPane.NO_OPTION).equals(selectedValue))
                        			{
                        				dispose();
                        			}
                        			try 
                        			{
                        				RemoteDiAlign diAlign = new RemoteDiAlign("Remote DiAlign " + getTitle(),alignmentPanel.getAlignmentView().getAlignment().getSequences());
                        				Thread t = new Thread(diAlign);
                        				t.start();
                        				FourSale.getTaskManager().addTask(diAlign);
                        			} catch (ServiceException e1) 
                        			{
                        				e1.printStackTrace();
                        				FourSale.showException(e1);
                        			}
                        		}
                        });
                        
                        // Remote DCA on all sequences, titled "Remote DCA " plus the frame title,
                        // with the same prompt and ServiceException handling.
                        JMenuItem remoteDCA = new JMenuItem("remote DCA");
                        
                        remoteDCA.addActionListener(new ActionListener(){
                    		public void actionPerformed (ActionEvent e){
                    			JOptionPane pane = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
                    			JDialog dialog = pane.createDialog(SwingUtilities.windowForComponent(AlignmentFrame.this),"Info");
                    			dialog.setVisible(true);
                    			Object selectedValue = pane.getValue();
                    			if (Integer.valueOf(JOptionPane.NO_OPTION).equals(selectedValue))
                    			{
                    				dispose();
                    			} 
                    			try {
									RemoteDCA dca = new RemoteDCA("Remote DCA " + getTitle(),alignmentPanel.getAlignmentView().getAlignment().getSequences());
									Thread t = new Thread(dca);
                    				t.start();
                    				FourSale.getTaskManager().addTask(dca);
								} catch (ServiceException e1) {
									e1.printStackTrace();
									FourSale.showException(e1);
								}
                    		}
                        });
                        
                        // Declared final so the shared listener below can compare the event source
                        // against it.
                        final JMenuItem localLara = new JMenuItem("local Lara");
                        JMenuItem localLaraStructure = new JMenuItem("local Lara (including secondary structures)");
                        // Both Lara items share this listener and show no keep-view prompt.
                        ActionListener laraListener = new ActionListener(){
                        	public void actionPerformed (ActionEvent e){
                        		try{
                        			// The source decides the task: the plain Lara item gives
                        			// LocalLara, any other source gives
                        			// LocalSequenceToStructureLara. Both read the sequences
                        			// through getAlignment.
                        			Task lara = e.getSource() == localLara ? new LocalLara("Lara " + getTitle(), getAlignment().getSequences()) : new LocalSequenceToStructureLara("Lara " + getTitle(), getAlignment().getSequences());
                        			new Thread(lara).start();
                        			FourSale.getTaskManager().addTask(lara);
                        		} catch(InvalidTaskException e1)
                        		{
                        			e1.printStackTrace();
                        			FourSale.showException(e1);
                        		}
                        	}
                        };
                        localLara.addActionListener(laraListener);
                        localLaraStructure.addActionListener(laraListener);

                        // Menu order is remote ClustalW, remote DiAlign, remote DCA, local
                        // ClustalW, then the Lara items when they are present.
                        alignMenu.add(remoteClustal);
                        alignMenu.add(remoteDiAlign);
                        alignMenu.add(remoteDCA);
                        alignMenu.add(localClustal);
                        // The two Lara items are built on every system but are added to the menu
                        // only when LookUtils reports Linux.
                        if (LookUtils.IS_OS_LINUX)
                        {
                        	alignMenu.add(localLara);
                        	alignMenu.add(localLaraStructure);
                        }
                      
                        JButton alignButton = new JButton();
                        alignButton.setToolTipText("align");
                        alignButton.setIcon(IconLoader.load(IconLoader.ALIGN_BUTTON_ICON));
                        alignButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                        // Opens alignMenu at the button's top-left corner; the instanceof test
                        // also rules out a null source.
                        alignButton.addActionListener(new ActionListener(){
                        		
								public void actionPerformed(ActionEvent e)
                                {
                                	Object s = e.getSource();
                                	if (s != null && s instanceof Component)
                                	{
                                		alignMenu.show((Component) s, 0, 0);
                                	}
                                }
                        });
                        toolbar.add(alignButton);
                        toolbar.add(removeSelection);

                        // Hands the current sequences over to a structure-annotation window and
                        // closes this frame; see openStructuredAlignmentWindow.
                        JButton annotateStructures = new JButton();
                        annotateStructures.setToolTipText("manually add structures");
                        annotateStructures.setIcon(IconLoader.load(IconLoader.MANUALLY_ADD_STRUCTURES_ICON));
                        annotateStructures.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
                        annotateStructures.addActionListener(new ActionListener() {

							public void actionPerformed(ActionEvent event)
                                                        {
                                                                openStructuredAlignmentWindow();
                                                        }
                                        });
                        toolbar.add(annotateStructures);
                        
                        remoteFoldMenu = new JPopupMenu();
                        
                        // Remote RNAfold on every sequence of the alignment. Its task is titled
                        // with the bare frame title and is created without any exception handling
                        // around it.
                        JMenuItem rnaFold = new JMenuItem("remote RNAfold");

                        rnaFold.addActionListener(new ActionListener(){
                        	public void actionPerformed (ActionEvent e){
                        		JOptionPane pane = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
                        		JDialog dialog = pane.createDialog(SwingUtilities.windowForComponent(AlignmentFrame.this),"Info");
                        		dialog.setVisible(true);
                        		Object selectedValue = pane.getValue();
                        		if (Integer.valueOf(JOptionPane.NO_OPTION).equals(selectedValue))
                        		{
                        			dispose();
                        		}

                        		RemoteRNAfoldService rnaFoldService = new RemoteRNAfoldService(getTitle(),alignmentPanel.getAlignmentView().getAlignment().getSequences());
                        		Thread t = new Thread(rnaFoldService);
                        		t.start();
                        		FourSale.getTaskManager().addTask(rnaFoldService);
                        	}
                        });
                        remoteFoldMenu.add(rnaFold);
                        
                        // Opens remoteFoldMenu at the button's top-left corner, in the same way as
                        // the align button.
                        JButton remoteFolding = new JButton();
                        remoteFolding.setToolTipText("remote folding");
                        remoteFolding.setIcon(IconLoader.load(IconLoader.REMOTE_STRUCTURE_PREDICTION_ICON));
                        remoteFolding.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
                        remoteFolding.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e)
                                {
                                	Object s = e.getSource();
                                	if (s != null && s instanceof Component)
                                	{
                                		remoteFoldMenu.show((Component) s, 0, 0);
                                	}
                                }
                        });
                        toolbar.add(remoteFolding);

                        // FontSizeChooser supplies plus and minus actions tied to this panel; the
                        // buttons that toolbar.add returns get the same padding as the others.
                        FontSizeChooser c = new FontSizeChooser(this.alignmentPanel);

                        toolbar.add(c.getPlusAction()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
                        toolbar.add(c.getMinusAction()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

                        return toolbar;
                }
                
                /**
                 * Installs the alignment in the panel and the FourSale colour model in the view,
                 * then adds a listener to the given alignment that records undo edits. Each call
                 * adds one more listener to the alignment it is given.
                 */
                public void setAlignment(MultipleAlignment alignment)
                {
                        alignmentPanel.setAlignment(alignment);
                        alignmentPanel.getAlignmentView().setSequenceColorModel(FourSale.getSequenceColorModel());
                        alignment.addAlignmentListener(new AlignmentListener()
                        {
                                public void alignmentChanged(AlignmentChangedEvent e)
                                {
                                        // Adjusting events are skipped so that only finished
                                        // changes are recorded. Events that arrive while
                                        // isUndoOrRedo is set are skipped as well, so replaying an
                                        // edit does not record it a second time.
                                        if(!e.isAdjusting() && !isUndoOrRedo)
                                        {
                                                alignmentChangedEventToUndo(e);
                                        }
                                        // Runs for every change event, adjusting ones included, so
                                        // the undo and redo items track each step.
                                        refreshUndoRedoItems();
                                }

                                // Structure changes are not recorded for undo.
                                public void alignmentStructureChanged(AlignmentStructureChangedEvent e)
                                {
                                }
                        });
                }
                
                /**
                 * Maps the event type to a code: INSERT gives 0, DELETE gives 1 and any other type
                 * keeps -1. For example, a DELETE event becomes an AlignmentEdit with type 1, the
                 * event's rectangle and the source alignment. The result of undoManager.addEdit is
                 * returned. The cast needs the event source to be a MultipleAlignment.
                 */
                protected boolean alignmentChangedEventToUndo(AlignmentChangedEvent e)
                {
                        MAEvent.MAEventType t = e.getType();
                        int type = -1;
                        if(t == MAEvent.MAEventType.INSERT)
                        {
                                type = 0;
                        }
                        if(t == MAEvent.MAEventType.DELETE)
                        {
                                type = 1;
                        }
                                                                                                                                   
                        return undoManager.addEdit(new AlignmentEdit( e.getRectangle(), type, (MultipleAlignment)e.getSource()));
                }
                
                @Override
                public void showSelectedSequences()
                {
                        alignmentPanel.showSelectedSequences();
                }
                
                @Override
                public void hideSelectedSequences()
                {
                        alignmentPanel.hideSelectedSequences(); 
                }
                
                /**
                 * Passes this alignment's sequences through FourSale.addStructures into a
                 * SequenceStructureAlignment, closes this frame through the desktop manager and
                 * then opens the structure window. The window reuses this frame's title, which is
                 * read after the frame has been closed.
                 */
                public void openStructuredAlignmentWindow()
                {
                        MultipleAlignment aln = this.getAlignment();
                        
                        SequenceStructureAlignment sAln = new SequenceStructureAlignment(FourSale.addStructures(aln.getSequences()));
                                             
                        FourSale.getDesktopManager().closeFrame(this);

                        FourSale.showSequenceStructureAlignmentWindow(this.getTitle(),sAln);
                }
                
        /**
         * Mouse listener of the name list. On each popup trigger it builds a fresh menu, and it
         * shares currentContext between mousePressed and the actions of that menu's items.
         */
        private class NameViewContextMenu implements MouseListener
        {
               
                /**
                 * Row under the pointer when the menu was opened; import inserts from this row and
                 * delete removes this row. It stays 0 until the first popup.
                 */
                private int currentContext;
                
                private Sequence currentSequence;

                public NameViewContextMenu()
                {
                }
                
                /**
                 * Loads sequences through a file chooser and inserts them one after another,
                 * starting at currentContext. For example, context 3 and two loaded sequences
                 * gives inserts at rows 3 and 4 and then the selection 3..4. An empty file only
                 * shows an error and changes nothing.
                 */
                public JMenuItem generateImportMenu()
                {
                        JMenuItem importItem = new JMenuItem("import");

                        importItem.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ev)
                                {

                                        JFileChooser chooser = new JFileChooser();
                                        try {
                                                ArrayList<Sequence> seqs = FourSale.loadSequences(chooser);
                                                if(seqs.size() == 0)
                                                {
                                                        JOptionPane.showMessageDialog(FourSale.getMainWindow(),
                                                                "File contains no sequences",
                                                                "Error",
                                                                JOptionPane.ERROR_MESSAGE);
                                                        return;
                                                }
                                                // Adding i to the start row keeps the file order;
                                                // each insert lands just below the one before it.
                                                for(int i = 0; i < seqs.size(); i++)
                                                {
                                                	alignmentPanel.getAlignmentView().getAlignment().addSequence(currentContext + i, seqs.get(i));
                                                }

                                                //select the changed sequences
                                                alignmentPanel.getAlignmentView().getSequenceSelectionModel().setSelectionInterval(currentContext, 
                                                		currentContext+seqs.size()-1);		
                                        } catch (IOException e) {
                                                e.printStackTrace();
                                                FourSale.showException(e);
                                        }
                                        catch(InvalidSequenceException e)
                                        {
                                                JOptionPane.showMessageDialog(FourSale.getMainWindow(),
                                                        "Invalid sequence found",
                                                        "Error",
                                                        JOptionPane.ERROR_MESSAGE);
                                        }

                                }
                        });

                        return importItem;				
                }
                
                /**
                 * Removes only the row stored in currentContext, whatever the current selection
                 * is.
                 */
                public JMenuItem generateDeleteMenuItem()
                {
                        JMenuItem delete = new JMenuItem("delete");
                        delete.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent event)
                                {
                                	alignmentPanel.getAlignmentView().getAlignment().removeSequence(currentContext);
                                }
                        });
                        return delete;
                }
                
                /**
                 * Collects the selected rows from the highest index down to the lowest, so the
                 * list is in reverse row order: rows 1 and 3 give [row 3, row 1]. An empty
                 * selection gives -1 for both bounds, so the loop checks only index -1, and a task
                 * is still started.
                 */
                public JMenu generateSelectionFoldingPrediction()
                {
                	JMenu remoteFolding = new JMenu("remote folding on selection");
                	JMenuItem rnaFold = new JMenuItem("RNAfold");

                    remoteFolding.add(rnaFold);
                    rnaFold.addActionListener(new ActionListener(){
                    	public void actionPerformed (ActionEvent e){
                    		ArrayList<Sequence> list = new ArrayList<Sequence>();
                       
                    		ListSelectionModel model = alignmentPanel.getAlignmentView().getSequenceSelectionModel();
                       
                    		for (int i = model.getMaxSelectionIndex(); i >= model.getMinSelectionIndex(); i--){
                    			if (model.isSelectedIndex(i)) list.add(alignmentPanel.getAlignmentView().getAlignment().getSequence(i));
                        	}
                    		RemoteRNAfoldService rnaFoldService = new RemoteRNAfoldService(getTitle(),list);
                    		Thread t = new Thread(rnaFoldService);
                    		t.start();
                    		FourSale.getTaskManager().addTask(rnaFoldService);
                    	}
                    });
                	return remoteFolding;
                }
                
                /**
                 * Removes the selected rows from the highest index down. Removing a row shifts the
                 * rows below it, so going downward keeps the rows still to visit at their indices:
                 * with rows 2 and 5 selected, row 5 goes first and then row 2. Going upward,
                 * removing row 2 would move the old row 6 to index 5.
                 */
                public JMenuItem generateDeleteSelectionMenuItem()
                {
                	JMenuItem delete = new JMenuItem("delete selection");
                    delete.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent event)
                            {                        		                       	                       
                            	ListSelectionModel model = alignmentPanel.getAlignmentView().getSequenceSelectionModel();
                           		for (int i = model.getMaxSelectionIndex(); i >= model.getMinSelectionIndex(); i--){
                           			if (model.isSelectedIndex(i)) alignmentPanel.getAlignmentView().getAlignment().removeSequence(i);
                           		}
                            	
                            }
                    });
                    return delete;
                }
                
                /**
                 * Copies the selected sequences into a new MultipleAlignment, visiting rows from
                 * the highest index down, and passes it to FourSale.saveAlignment. The current
                 * alignment is not changed.
                 */
                public JMenuItem generateExportSelectionMenuItem()
                {
                        JMenuItem export = new JMenuItem("export selection");
                        export.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent event)
                                {
                                        MultipleAlignment ma = new MultipleAlignment();
                                        
                                        ListSelectionModel model = getEditor().getSequenceSelectionModel();
                                        for (int i = model.getMaxSelectionIndex(); i >= model.getMinSelectionIndex();i--)
                                        {
                                                if (model.isSelectedIndex(i)) ma.addSequence(getEditor().getAlignment().getSequence(i));
                                        }
                                        FourSale.saveAlignment(ma);                        
                                }
                        });
                        return export;
                }

                public void mouseClicked(MouseEvent e)
                {
                }
                /**
                 * Casts the source to JList, since this listener is only attached to the name
                 * list. A new menu is built on every press and checked with isPopupTrigger.
                 */
                public void mousePressed(MouseEvent e)
                {
                        JPopupMenu contextMenu;
                        JList list = (JList)e.getSource();
                        contextMenu = new JPopupMenu();
                        if (contextMenu.isPopupTrigger(e))
                        {
                                // Stores the name-list row under the pointer. The delete and
                                // import items use it as their target row later, when they are
                                // chosen. An empty list gives row 0, where the import items insert.
                                currentContext = Math.max(0, list.locationToIndex(e.getPoint()));
                                contextMenu.add(generateDeleteMenuItem());
                                contextMenu.add(generateImportMenu());
                                contextMenu.addSeparator();
                                contextMenu.add(generateDeleteSelectionMenuItem());
                                contextMenu.add(generateExportSelectionMenuItem());
                                contextMenu.add(generateSelectionFoldingPrediction());
                                contextMenu.show(e.getComponent(),e.getX(),e.getY());
                        }
                }
                /**
                 * The popup trigger arrives on press on some platforms and on release on others,
                 * so a release is routed through the same code as a press.
                 */
                public void mouseReleased(MouseEvent e)
				{
					mousePressed(e);
				}
                public void mouseEntered(MouseEvent e)
                {
                }
                public void mouseExited(MouseEvent e)
                {
                }



        }

        /**
         * Converts the click's y to a sequence row and its x to a column. Only button 3 opens the
         * colour chooser, starting from the colour the shared model gives for that character.
         * Cancelling returns null and leaves the colour unchanged. The model comes from
         * FourSale.getSequenceColorModel, the same source setAlignment installs in the view.
         */
        public void mouseClicked(MouseEvent e) 
        {
                MultipleAlignmentView view = (MultipleAlignmentView)e.getSource();
                int seqPos = view.yToSequence(e.getY());
                int sitePos = view.xToColumn(e.getX());

                if (e.getButton()==MouseEvent.BUTTON3) {
                        char c = view.getAlignment().getSequence(seqPos).charAt(sitePos);
                        SequenceColorModel colorModel = FourSale.getSequenceColorModel();
                        Color newColor = JColorChooser.showDialog(this,"Choose Character Color",colorModel.getColorForChar(c));
                        if (newColor!=null) colorModel.setColorForChar(newColor,c);
                }

        }

        /**
         * The other mouse callbacks on the alignment view do nothing.
         */
        public void mousePressed(MouseEvent event) {}

        public void mouseReleased(MouseEvent event) {}

        public void mouseEntered(MouseEvent event) {}

        public void mouseExited(MouseEvent event) {}

}
