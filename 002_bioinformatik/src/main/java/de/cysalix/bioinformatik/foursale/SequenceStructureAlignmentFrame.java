package de.cysalix.bioinformatik.foursale;

import com.jgoodies.looks.LookUtils;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;

import de.cysalix.bioinformatik.alignment.AlignmentEdit;
import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.foursale.icons.IconLoader;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.foursale.task.local.LocalStructuredClustalW;
import de.cysalix.bioinformatik.foursale.task.local.LocalStructuredLara;
import de.cysalix.bioinformatik.foursale.task.remote.RemoteRNAforesterService;
import de.cysalix.bioinformatik.foursale.task.remote.RemoteStructuredClustalW;
import de.cysalix.bioinformatik.foursale.task.remote.RemoteStructuredDCA;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;
import de.cysalix.bioinformatik.structure.alignment.inspector.AlignmentInspector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.xml.rpc.ServiceException;

public class SequenceStructureAlignmentFrame extends FourSaleFrame {
	
	/**
	 * editor Panel of the Editor
	 */
	private SequenceStructureAlignmentView editor;
	/**
	 * Inspector Panel
	 */
	private AlignmentInspector inspector;
	/**
	 * Menu
	 */
	private JPopupMenu alignMenu;
	/**
	 * InspectorFrame
	 */
	private SimpleInternalFrame inspectorFrame;
	/**
	 * contentPane of the Frame
	 */
	private Container cp;
	/**
	 * a split panel to display bio.alignment editor on left side and the
	 * inspector panel on the right side
	 */
	private JSplitPane split;
	/**
	 * save the last width of the inspector to hide/show it depending on the
	 * alignmentChangedEvent
	 */
	private int lastInspectorWidth = 0;

	/**
	 * Create a new frame to display a structured bio.alignment
	 * 
	 * @param file
	 */
	public SequenceStructureAlignmentFrame(File file,
			SequenceStructureAlignment alignment) {
		// Only the file's name is kept, as the frame title.
		this(file.getName(),alignment);
	}

	public SequenceStructureAlignmentFrame(String name,
			SequenceStructureAlignment alignment) {
		// The frame type ties this frame to the structured alignment kind in FourSaleFrame.
		super(name, FourSaleFrame.FrameType.SequenceStructureAlignmentFrame);
		/*
		 * initialize components
		 */
		this.editor = new SequenceStructureAlignmentView();
		new SimpleInternalFrame("Editor", null, editor);
		this.inspector = new AlignmentInspector(editor);
		this.inspectorFrame = new SimpleInternalFrame("Inspector");
		this.inspectorFrame.setContent(inspector);

		/*
		 * initialize the bio.alignment with the given SequenceStructureAlignment
		 */
		setAlignment(alignment);
		/*
		 * initialize the split pane to divide the editor and the inspector
		 */
		this.split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.add(editor, JSplitPane.LEFT);
		// A Swing component has a single parent, so adding the editor and inspector here takes
		// them out of any container they were placed in before.
		split.add(inspector, JSplitPane.RIGHT);
		split.setOneTouchExpandable(true);
		
		/*
		 * if the inspector is reopened load the alignment
		 */
		inspector.addComponentListener(new ComponentListener(){

			public void componentHidden(ComponentEvent e) {
				
			}

			public void componentMoved(ComponentEvent e) {
				
			}

			public void componentResized(ComponentEvent e) {
				// A width of 0 means the inspector was collapsed, so a resize away from 0 reopens
				// it and it reloads the alignment it missed while hidden.
				if (lastInspectorWidth == 0){
					inspector.loadAlignment();
				}
				lastInspectorWidth = inspector.getWidth();
			}

			public void componentShown(ComponentEvent e) {
				
			}});
		
		/*
		 * get the contentPane of the Frame and set the Layout and add the
		 * editor to the contentPane
		 */
		this.cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(this.split, BorderLayout.CENTER);
		cp.add(createToolBar(), BorderLayout.NORTH);
		setPreferredSize(new Dimension(600, 400));
		setSize(new Dimension(600, 400));
		// With the 600-pixel width set above, this leaves the inspector about 150 pixels.
		split.setDividerLocation(450);
		// Before the first layout the inspector is usually 0 wide, so its first real resize also
		// loads the alignment.
		this.lastInspectorWidth = inspector.getWidth();

	}

	/**
	 * set the given SequenceStructureAlignment to the editor and add
	 * alignmentListener to the bio.alignment to give a statement which
	 * alignmentEvent (alignmentChanged, alignmentStructureChanged) has changed
	 * the bio.alignment. After the bio.alignment is updated the inspector will
	 * reload it
	 * 
	 * @param alignment
	 */
	public void setAlignment(SequenceStructureAlignment alignment) {
		/*
		 * make sure all sequences are equal sized
		 */
		alignment.getSequenceAlignment().makeEqualLength();
		// makeEqualLength runs first so every sequence has the same number of columns before the
		// editor and the gap check index into them by column.
		editor.setSequenceStructureAlignment(alignment);

		/*
		 * alignmentListener get the type of the changes to check if the
		 * alignment-inspector frame should be hide or not to fill all the width
		 * of the desktoppane and gives a statement if the alignmentChangedEvent
		 * comes from undo/redoAction
		 */
		alignment.getSequenceAlignment().addAlignmentListener(
				new AlignmentListener() {

					/**
					 * Do something if the bio.alignment changed
					 */
					public void alignmentChanged(AlignmentChangedEvent e) {
						/*
						 * Hide the inspector panel
						 */
						if (lastInspectorWidth != 0) {
							inspectorFrame.setSize(
									0,
									inspectorFrame.getHeight());
							// Moving the divider to the split width minus the divider width gives
							// the right side no room. For example, 600 - 10 puts it at 590. The
							// following resize then stores 0 in lastInspectorWidth.
							split.setDividerLocation(split.getWidth()
									- split.getDividerSize());
						}
						/*
						 * If the event is adjusting (is getting changed) it is
						 * not necessary to add it to the undoManager
						 */
						if (!e.isAdjusting() && !isUndoOrRedo) {
							// isUndoOrRedo keeps changes made by undo or redo from being recorded
							// again as new edits.
							MultipleAlignment ma = (MultipleAlignment) e
									.getSource();
							boolean gapOnly = true;
							// Cells are indexed column by row: i runs over the rectangle's x range
							// (columns) and j over its y range (sequences), both with exclusive
							// maxima. A rectangle at x=3, y=1, width 2, height 1 checks columns 3
							// and 4 of sequence 1.
							for (int i = (int) e.getRectangle().getMinX(); i < e
									.getRectangle().getMaxX(); i++) {
								for (int j = (int) e.getRectangle().getMinY(); j < e
										.getRectangle().getMaxY(); j++) {
									if (ma.getSequence(j).charAt(i) != '-')
										gapOnly = false;
								}
							}
							// Only changes whose whole rectangle now holds gaps ('-') are recorded
							// for undo. An empty rectangle leaves gapOnly true, so it is recorded
							// as well.
							if (gapOnly)
								alignmentChangedEventToUndo(e);
						}

						// The undo/redo items are refreshed on every change, including adjusting
						// ones that are not recorded.
						refreshUndoRedoItems();
					}

					public void alignmentStructureChanged(
							AlignmentStructureChangedEvent e) {
						/*
						 * If the inspector is showing, hide it
						 */

						if (lastInspectorWidth != 0) {
							inspectorFrame.setSize(
									0,
									inspectorFrame.getHeight());
							// This collapses the inspector the same way as in alignmentChanged, so
							// structure changes also give the editor the full width.
							split.setDividerLocation(split.getWidth()
									- split.getDividerSize());
						}
						refreshUndoRedoItems();
					}

				});
		/*
		 * after everything is in right position load the bio.alignment in the
		 * inspector
		 */
		inspector.loadAlignment();
	}

	public SequenceStructureAlignment getAlignment() {
		return this.editor.getAlignment();
	}

	public SequenceStructureAlignmentView getEditor() {
		return editor;
	}

	/**
	 * This method inits the tool bar
	 */
	public JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();
		/*
		 * mode selection button
		 */
		// editor mode
		JButton select = toolbar.add(new SelectStructuredEditorModeAction(
				editor));
		select.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		select.setToolTipText("select editor mode");
		// cursor button
		JButton cursor = toolbar.add(new SelectCursorAction(editor));
		cursor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		cursor.setToolTipText("select cursor");
		/*
		 * selection button
		 */
		final JToggleButton checkBox = new JToggleButton(
				IconLoader.load( IconLoader.SELECT_COMPLEMENT_DISABLED), true);
		checkBox.setToolTipText("select complement");
		checkBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		checkBox.setSelectedIcon(IconLoader.load(
				IconLoader.SELECT_COMPLEMENT_ENABLED));
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editor.setSelectsComplements(((JToggleButton) e.getSource())
						.isSelected());
			}
		});
		toolbar.add(checkBox);
		/*
		 * checkbox to ignore gaps
		 */
		JCheckBox ignoreGaps = new JCheckBox("ignore Gaps");
		// Gaps are counted by default. The editor is only told when the box is toggled.
		ignoreGaps.setSelected(false);
		ignoreGaps.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				editor.setIgnoreGaps(((JCheckBox) e.getSource()).isSelected());
			}

		});
		toolbar.add(ignoreGaps);

		/*
		 * align button
		 */
		alignMenu = new JPopupMenu("align");
		JMenuItem localClustal = new JMenuItem("local 4SALE alignment");
		localClustal.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			JOptionPane jop = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			JDialog dialog = jop.createDialog(SwingUtilities.windowForComponent(SequenceStructureAlignmentFrame.this), "Info");
			dialog.setVisible(true);
			// Only the "No" answer disposes this view; closing the dialog leaves null. In every case
			// the alignment task below still starts.
			Object val = jop.getValue();
			// "No" closes this view
			if(Integer.valueOf(JOptionPane.NO_OPTION).equals(val)){
				SequenceStructureAlignmentFrame.this.dispose();
			}
				try {
					LocalStructuredClustalW task = new LocalStructuredClustalW(
							"4SALE Alignment " + getTitle(), editor
									.getSequenceStructureAlignment()
									.getSequences());
					// Each alignment runs on its own thread, off the event dispatch thread, so the
					// frame stays responsive. The task is registered with the task manager after
					// it has started.
					Thread thread = new Thread(task);
					thread.start();
					FourSale.getTaskManager().addTask(task);
				} catch (InvalidTaskException e1) {
					e1.printStackTrace();
					FourSale.showException(e1);
				}
				
			}

		});
		JMenuItem localLara = new JMenuItem("local Lara");
		localLara.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JOptionPane jop = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				JDialog dialog = jop.createDialog(SwingUtilities.windowForComponent(SequenceStructureAlignmentFrame.this), "Info");
				dialog.setVisible(true);
				Object val = jop.getValue();
				// As with the first align item, "No" disposes the view, but the Lara task is started
				// regardless.
				if(Integer.valueOf(JOptionPane.NO_OPTION).equals(val)){
					SequenceStructureAlignmentFrame.this.dispose();
				}
				try {
					LocalStructuredLara task = new LocalStructuredLara(
							"Lara " + getTitle(), editor
									.getSequenceStructureAlignment()
									.getSequences());
					Thread thread = new Thread(task);
					thread.start();
					FourSale.getTaskManager().addTask(task);
				} catch (InvalidTaskException e1) {
					e1.printStackTrace();
					FourSale.showException(e1);
				}
			}

		});
		JMenuItem remoteClustal = new JMenuItem("remote 4SALE alignment");
		remoteClustal.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JOptionPane jop = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				JDialog dialog = jop.createDialog(SwingUtilities.windowForComponent(SequenceStructureAlignmentFrame.this), "Info");
				dialog.setVisible(true);
				Object val = jop.getValue();
				// The remote task is started whether or not the view was closed.
				if(Integer.valueOf(JOptionPane.NO_OPTION).equals(val)){
					SequenceStructureAlignmentFrame.this.dispose();
				}
				try {
					RemoteStructuredClustalW task = new RemoteStructuredClustalW(
							"4SALE alignment " + getTitle(), editor
									.getSequenceStructureAlignment()
									.getSequences());
					Thread thread = new Thread(task);
					thread.start();
					FourSale.getTaskManager().addTask(task);
				} catch (ServiceException e1) {
					e1.printStackTrace();
					FourSale.showException(e1);
				}
			}

		});
		JMenuItem remoteRNAforester = new JMenuItem("remote RNAforester");
		remoteRNAforester.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JOptionPane jop = new JOptionPane("Do you want to keep this View?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				JDialog dialog = jop.createDialog(SwingUtilities.windowForComponent(SequenceStructureAlignmentFrame.this), "Info");
				dialog.setVisible(true);
				Object val = jop.getValue();
				// The RNAforester task is started whether or not the view was closed.
				if(Integer.valueOf(JOptionPane.NO_OPTION).equals(val)){
					SequenceStructureAlignmentFrame.this.dispose();
				}
				// This constructor declares no checked exception, so it has no try block, unlike
				// the other three items.
				RemoteRNAforesterService task = new RemoteRNAforesterService(
						"RNAforester " + getTitle(), editor
								.getSequenceStructureAlignment()
								.getSequences());
				Thread thread = new Thread(task);
				thread.start();
				FourSale.getTaskManager().addTask(task);

			}

		});
		JMenuItem remoteDCA = new JMenuItem("remote DCA");
		remoteDCA.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				RemoteStructuredDCA task = new RemoteStructuredDCA(
						"4SALE alignment " + getTitle(), editor
								.getSequenceStructureAlignment()
								.getSequences());
				Thread thread = new Thread(task);
				thread.start();
				FourSale.getTaskManager().addTask(task);
			}

		});
		alignMenu.add(localClustal);
		alignMenu.add(remoteClustal);
		alignMenu.add(remoteDCA);
		alignMenu.add(remoteRNAforester);
		// Lara is offered only on Linux.
		if (LookUtils.IS_OS_LINUX)
			alignMenu.add(localLara);

		JButton alignButton = new JButton("align");
		alignButton.setToolTipText("align");
		alignButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		alignButton
				.setIcon(IconLoader.load( IconLoader.ALIGN_BUTTON_ICON));
		alignButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object s = e.getSource();
				if (s != null)
					if (s instanceof Component) {
						// The popup opens at the top-left corner of the button that was clicked.
						alignMenu.show((Component) s, 0, 0);
					}
			}
		});
		toolbar.add(alignButton);
		/*
		 * clear selection button
		 */
		JButton removeSelection = new JButton();
		removeSelection.setToolTipText("remove selection");
		removeSelection.setIcon(IconLoader.load(
				IconLoader.CLEAR_SELECTION_BUTTON_ICON));
		removeSelection.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		removeSelection.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				editor.removeSelection();

			}
		});
		toolbar.add(removeSelection);

		/*
		 * Font size adjustment
		 */
		FontSizeChooser c = new FontSizeChooser(editor);
		toolbar.add(c.getPlusAction()).setBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
		toolbar.add(c.getMinusAction()).setBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5));

		return toolbar;
	}

	/**
	 * convert a given alignmentChangedEvent to an Edit and add it to the
	 * undo manager; INSERT events get type 0, DELETE events type 1, all
	 * others type -1
	 */
	protected boolean alignmentChangedEventToUndo(AlignmentChangedEvent e) {
		MAEvent.MAEventType t = e.getType();
		int type = -1;
		if (t == MAEvent.MAEventType.INSERT)
			type = 0;
		if (t == MAEvent.MAEventType.DELETE)
			type = 1;
		// Type codes are 0 for INSERT, 1 for DELETE and -1 otherwise. The returned flag is
		// whatever undoManager.addEdit reports.
		return undoManager.addEdit(new AlignmentEdit(e
				.getRectangle(), type, (MultipleAlignment) e.getSource()));
	}

	@Override
	public void showSelectedSequences() {
		this.getEditor().showSelectedSequences();
	}

	@Override
	public void hideSelectedSequences() {
		this.getEditor().hideSelectedSequences();
	}

}
