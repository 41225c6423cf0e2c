/*
 * Shows an RNA sequence alignment above its matching secondary-structure alignment, with a name
 * list beside each, and lets the user add or remove base-pair bonds by clicking. The two alignment
 * views share one row-selection model, one visibility model and the scroll-bar models, so rows and
 * columns stay lined up. Each view mirrors its cursor rectangle into the other, and
 * selectionChanged copies cell selections across. When the editor mode is NONE, mouseClicked runs
 * a two-click bond insertion whose pending state (isFirstClick, firstSeqPos, firstSitePos)
 * mouseMoved reads to pick a matching cursor icon. setSequenceStructureAlignment must run before
 * the alignment-dependent methods, because they dereference the alignment and the visibility model
 * it sets up.
 */
package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.alignment.AlignmentEditor;
import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionListener;
import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.alignment.selection.AlignmentSelectionModel;
import de.cysalix.bioinformatik.alignment.visibility.SequenceVisibilityModel;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.icons.IconLoader;
import de.cysalix.bioinformatik.foursale.preferences.Preferences;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceColorModel;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.BracketPair;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.StructureSelectionModel;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class SequenceStructureAlignmentView extends JPanel implements
		AlignmentEditor, AlignmentSelectionListener, MouseListener,
		MouseMotionListener {

	/**
	 * Row of the first click of a pending bond insertion; -1 until the first click on an unpaired
	 * '.' cell.
	 */
	protected int firstSeqPos = -1;

	/**
	 * Column of that first click; mouseMoved compares the hovered column with it to choose open-
	 * or closed-bracket icons.
	 */
	protected int firstSitePos = -1;

	/**
	 * True while no bond insertion is pending; false only between a first click on '.' and the
	 * next click, which always resets it.
	 */
	protected boolean isFirstClick = true;

	/**
	 * Null until setSequenceStructureAlignment is called, so methods that read it throw before
	 * then.
	 */
	protected SequenceStructureAlignment sequenceStructureAlignment;

	protected SynchronizedAlignmentView sequenceView;

	protected SynchronizedAlignmentView structureView;

	/**
	 * Backs both name lists, so they show the same names, taken from the sequence alignment.
	 */
	protected NameModel nameModel;

	/**
	 * Shared by both views so that hiding a row hides it in the sequence and the structure view
	 * together.
	 */
	protected SequenceVisibilityModel visibilityModel;

	protected JList sequenceNames;

	protected JList structureNames;

	protected Font font;

	/**
	 * Holds the last flag pushed to the structure selection models; its initial true is not pushed
	 * to any model.
	 */
	private boolean selectsComplements = true;

	/**
	 * Kept as fields so addMouseWheelListener can reach their viewports after construction.
	 */
	private JScrollPane sequencePane;

	private JScrollPane structurePane;

	/**
	 * Custom cursors are built once when the class loads, each with its hotspot at the image's
	 * top-left corner.
	 */
	private static Cursor INSERT_BOND_CURSOR;

	private static Cursor REMOVE_BOND_CURSOR;

	private static Cursor ADD_OPEN_BRACKET_CURSOR;

	private static Cursor ADD_CLOSED_BRACKET_CURSOR;

	private static Cursor INVALID_OPEN_BRACKET_CURSOR;

	private static Cursor INVALID_CLOSED_BRACKET_CURSOR;

	static {

		Toolkit tk = Toolkit.getDefaultToolkit();

		ImageIcon iBond = IconLoader.load(IconLoader.INSERT_BOND_CURSOR_ICON);
		INSERT_BOND_CURSOR = tk.createCustomCursor(iBond.getImage(),
				new Point(0, 0), "INSERT_BOND_CURSOR");

		ImageIcon rBond = IconLoader.load(IconLoader.REMOVE_BOND_CURSOR_ICON);
		REMOVE_BOND_CURSOR = tk.createCustomCursor(rBond.getImage(),
				new Point(0, 0), "REMOVE_BOND_CURSOR");

		ImageIcon oBracket = IconLoader
				.load(IconLoader.ADD_OPEN_BRACKET_CURSOR_ICON);
		ADD_OPEN_BRACKET_CURSOR = tk.createCustomCursor(oBracket.getImage(),
				new Point(0, 0), "ADD_OPEN_BRACKET_CURSOR");

		ImageIcon cBracket = IconLoader
				.load(IconLoader.ADD_CLOSED_BRACKET_CURSOR_ICON);
		ADD_CLOSED_BRACKET_CURSOR = tk.createCustomCursor(cBracket.getImage(),
				new Point(0, 0), "ADD_CLOSED_BRACKET_CURSOR");

		ImageIcon invoBracket = IconLoader
				.load(IconLoader.INVALID_OPEN_BRACKET_CURSOR_ICON);
		INVALID_OPEN_BRACKET_CURSOR = tk.createCustomCursor(invoBracket
				.getImage(), new Point(0, 0), "INVALID_OPEN_BRACKET_CURSOR");

		ImageIcon invcBracket = IconLoader
				.load(IconLoader.INVALID_CLOSED_BRACKET_CURSOR_ICON);
		INVALID_CLOSED_BRACKET_CURSOR = tk.createCustomCursor(invcBracket
				.getImage(), new Point(0, 0), "INVALID_CLOSED_BRACKET_CURSOR");

	}

	/**
	 * Builds the layout: names on the left of a split pane, and on the right a logo header, the
	 * horizontal bar, the two views and the shared vertical bar.
	 */
	public SequenceStructureAlignmentView() {

		super();

		nameModel = new NameModel();
		// A single menu listener serves both name lists; it tells them apart through the event
		// source.
		NameViewContextMenu contextMenu = new NameViewContextMenu();
		sequenceNames = new SequenceNameList(nameModel);
		structureNames = new SequenceNameList(nameModel);
		sequenceNames.addMouseListener(contextMenu);
		structureNames.addMouseListener(contextMenu);

		sequenceView = new SynchronizedAlignmentView();
		structureView = new SynchronizedAlignmentView();

		// This panel handles clicks and motion on both views to run the bond editor below.
		sequenceView.addMouseListener(this);
		structureView.addMouseListener(this);

		sequenceView.addMouseMotionListener(this);
		structureView.addMouseMotionListener(this);

		// Each view forwards cursor moves to the other, so a cursor placed in either appears at
		// the same cell in both.
		sequenceView.setAlignmentViewToSync(structureView);
		structureView.setAlignmentViewToSync(sequenceView);

		sequenceView.setEditPolicy(new EditOnlyGapsPolicy());
		structureView.setEditPolicy(new EditOnlyGapsPolicy());

		// One row-selection model is shared by both views and both name lists, so selecting a name
		// selects that row everywhere.
		sequenceView.getSequenceSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		structureView.setSequenceSelectionModel(sequenceView
				.getSequenceSelectionModel());
		sequenceNames.setSelectionModel(sequenceView.getSequenceSelectionModel());
		structureNames.setSelectionModel(sequenceView.getSequenceSelectionModel());

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		sequencePane = new JScrollPane(sequenceView);
		// The scroll bars are hidden here because they are taken out of the pane below and placed
		// in their own panels; scrolling still works through their models.
		sequencePane
		.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		sequencePane
		.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		JScrollBar horizontalSequenceBar = sequencePane
		.getHorizontalScrollBar();
		JScrollBar verticalSequenceBar = sequencePane.getVerticalScrollBar();

		structurePane = new JScrollPane(structureView);
		
		sequencePane.getViewport().setBackground(Color.WHITE);
		structurePane.getViewport().setBackground(Color.WHITE);

		// Wheel scrolling is turned off in the panes; wheel handling comes only from listeners
		// added through addMouseWheelListener.
		sequencePane.setWheelScrollingEnabled(false); 
		structurePane.setWheelScrollingEnabled(false);
		
		structurePane
		.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		structurePane
		.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Giving the structure pane the sequence pane's bar models makes the two views scroll as
		// one.
		structurePane.getHorizontalScrollBar().setModel(
				horizontalSequenceBar.getModel());
		structurePane.getVerticalScrollBar().setModel(
				verticalSequenceBar.getModel());

		JScrollPane sequenceNamesPane = new JScrollPane(sequenceNames);
		JScrollPane structureNamesPane = new JScrollPane(structureNames);
		sequenceNamesPane
		.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		structureNamesPane
		.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		sequenceNamesPane
		.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		structureNamesPane
		.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// The structure pane's vertical model is already the sequence one, so all four panes
		// scroll together vertically.
		sequenceNamesPane.getVerticalScrollBar().setModel(
				verticalSequenceBar.getModel());
		structureNamesPane.getVerticalScrollBar().setModel(
				structurePane.getVerticalScrollBar().getModel());
		structureNamesPane.getHorizontalScrollBar().setModel(
				sequenceNamesPane.getHorizontalScrollBar().getModel());

		JPanel namesGrid = new JPanel();
		// Two rows, matching the two rows of alignmentGrid, so each name list sits beside its own
		// view.
		GridLayout namesLayout = new GridLayout(2, 1);
		namesGrid.setLayout(namesLayout);
		namesGrid.add(sequenceNamesPane);
		namesGrid.add(structureNamesPane);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		// The names' horizontal bar goes on top, as the alignment's horizontal bar does in
		// alignmentPanel.
		leftPanel.add(sequenceNamesPane.getHorizontalScrollBar(),
				BorderLayout.NORTH);
		leftPanel.add(namesGrid, BorderLayout.CENTER);

		JPanel alignmentGrid = new JPanel();
		GridLayout layout = new GridLayout(2, 1);
		alignmentGrid.setLayout(layout);
		alignmentGrid.add(sequencePane);
		alignmentGrid.add(structurePane);

		JPanel alignmentPanel = new JPanel();
		alignmentPanel.setBackground(Color.WHITE);
		alignmentPanel.setLayout(new BorderLayout());
		alignmentPanel.add(horizontalSequenceBar, BorderLayout.NORTH);
		alignmentPanel.add(alignmentGrid, BorderLayout.CENTER);
		
		// The logo header shares the horizontal model, so its columns scroll with the alignment.
		JScrollPane headerPane = new JScrollPane(sequenceView.getLogoView());
		headerPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		headerPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		
		headerPane.getHorizontalScrollBar().setModel(horizontalSequenceBar.getModel());
		headerPane.setBorder(null);
		
		// Used for the spacer and corner panels so the header and the vertical bar line up in one
		// east column.
		int scrollBarWidth = (int)verticalSequenceBar.getPreferredSize().getWidth();
		
		JPanel scrollSpacer = new JPanel();
		scrollSpacer.setBackground(Color.WHITE);
		scrollSpacer.setPreferredSize(new Dimension(scrollBarWidth, 10));
		
		JPanel headerView = new JPanel();
		headerView.setLayout(new BorderLayout());
		headerView.add(headerPane, BorderLayout.CENTER);
		headerView.add(scrollSpacer, BorderLayout.EAST);
		
		JPanel verticalScrollBarWrapper = new JPanel();
		JPanel cornerView = new JPanel();
		cornerView.setBackground(Color.WHITE);
		// A square the width of the scroll bar, placed above the vertical bar, across from the
		// horizontal bar at the top of alignmentPanel.
		cornerView.setPreferredSize(new Dimension(scrollBarWidth, scrollBarWidth));
		
		verticalScrollBarWrapper.setLayout(new BorderLayout());
		verticalScrollBarWrapper.add(cornerView, BorderLayout.NORTH);
		verticalScrollBarWrapper.add(verticalSequenceBar,  BorderLayout.CENTER);
		
		JPanel alignmentScroller = new JPanel();
		alignmentScroller.setLayout(new BorderLayout());
		alignmentScroller.add(headerView, BorderLayout.NORTH);
		alignmentScroller.add(alignmentPanel, BorderLayout.CENTER);
		alignmentScroller.add(verticalScrollBarWrapper, BorderLayout.EAST);

		JPanel spacer = new JPanel();
		// Pads the top of the names side by 30 pixels, opposite the header on the alignment side.
		spacer.setPreferredSize(new Dimension(0, 30));
		spacer.setBackground(Color.WHITE);

		JPanel namesScroller = new JPanel();
		namesScroller.setLayout(new BorderLayout());
		namesScroller.add(spacer, BorderLayout.NORTH);
		namesScroller.add(leftPanel, BorderLayout.CENTER);

		splitPane.add(namesScroller, SwingConstants.LEFT);
		splitPane.add(alignmentScroller, SwingConstants.RIGHT);

		splitPane.setDividerLocation(100);

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		
		// Runs after all children exist, so the override below reaches every view and list.
		setFont(Preferences.getSequenceFont());
		
	}

	/**
	 * Also registers the listener on both viewports, as their own wheel scrolling is disabled.
	 */
	public void addMouseWheelListener(MouseWheelListener mwl) {
		super.addMouseWheelListener(mwl);
		sequencePane.getViewport().addMouseWheelListener(mwl);
		structurePane.getViewport().addMouseWheelListener(mwl);
	}

	public void setIgnoreGaps(boolean flag) {
		sequenceView.setIgnoreGaps(flag);
		structureView.setIgnoreGaps(flag);
	}

	/**
	 * True only when both views ignore gaps; a mismatch reads as false.
	 */
	public boolean ignoresGaps() {
		if (sequenceView.ignoresGaps() && structureView.ignoresGaps()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets both views; getCursorMode reads only sequenceView, which this keeps in step.
	 */
	public void setCursorMode(int cursorMode) {
		sequenceView.setCursorMode(cursorMode);
		structureView.setCursorMode(cursorMode);
	}

	public MultipleAlignmentView getSequenceView() {
		return sequenceView;
	}

	public MultipleAlignmentView getStructureView() {
		return structureView;
	}

	/**
	 * The null checks matter because a superclass constructor can call this override before the
	 * fields are assigned.
	 */
	public void setFont(Font font) {
		super.setFont(font);
		if (sequenceView != null) {
			sequenceView.setFont(font);
		}
		if (structureView != null) {
			structureView.setFont(font);
		}
		if (sequenceNames != null) {
			sequenceNames.setFont(font);
		}
		if (structureNames != null) {
			structureNames.setFont(font);
		}
	}

	public SequenceStructureAlignment getAlignment() {
		return sequenceStructureAlignment;
	}

	/**
	 * Casts each structure row's selection model to StructureSelectionModel; requires an alignment
	 * to be set.
	 */
	public void setSelectsComplements(boolean flag) {
		MultipleAlignment structureAln = 
			sequenceStructureAlignment.getStructureAlignment();
		Iterator<Sequence> it = structureAln.iterator();
		while (it.hasNext()) {
			((StructureSelectionModel) it.next().getSelectionModel())
					.setSelectsComplements(flag);
		}
		selectsComplements = flag;
	}

	public boolean selectsComplements() {
		return selectsComplements;
	}

	/**
	 * Clears the selection, then selects four cells per pair: both bracket columns in rows
	 * sequenceA and sequenceB. For pair (3,10) with rows 0 and 2 this selects (3,0), (10,0), (3,2)
	 * and (10,2). Only the first pair is scrolled into view. An empty array just clears the
	 * selection.
	 */
	public void selectCBCs(int sequenceA, int sequenceB, BracketPair[] pairs) {
		sequenceView.getSelectionModel().deselectAll();
		for (int i = 0; i < pairs.length; i++) {
			if (i == 0) {
				sequenceView.showRect(new Rectangle(
						pairs[i].getOpenedBracketPosition(), sequenceA, 1, 1));
			}
			sequenceView.getSelectionModel().select(
					pairs[i].getOpenedBracketPosition(), sequenceA, false);
			sequenceView.getSelectionModel().select(
					pairs[i].getClosedBracketPosition(), sequenceA, false);
			sequenceView.getSelectionModel().select(
					pairs[i].getOpenedBracketPosition(), sequenceB, false);
			sequenceView.getSelectionModel().select(
					pairs[i].getClosedBracketPosition(), sequenceB, false);
		}
	}

	public void setSequenceStructureAlignment(SequenceStructureAlignment alignment) {
		sequenceStructureAlignment = alignment;
		nameModel.setModel(sequenceStructureAlignment.getSequenceAlignment());
		sequenceView.setAlignment(sequenceStructureAlignment.getSequenceAlignment());
		structureView.setAlignment(sequenceStructureAlignment.getStructureAlignment());
		// Both selection models report to selectionChanged, which copies each change into the
		// other view.
		sequenceView.getSelectionModel().addAlignmentSelectionListener(this);
		structureView.getSelectionModel().addAlignmentSelectionListener(this);

		// A new visibility model per alignment, sized from the sequence alignment and shared by
		// both views.
		visibilityModel = new SequenceVisibilityModel(alignment
				.getSequenceAlignment());
		sequenceView.setVisibilityModel(visibilityModel);
		structureView.setVisibilityModel(visibilityModel);
		
		sequenceView.setSequenceColorModel(FourSale.getSequenceColorModel());
		structureView.setSequenceColorModel(FourSale.getSequenceColorModel());
	}

	public SequenceStructureAlignment getSequenceStructureAlignment() {
		return sequenceStructureAlignment;
	}

	/**
	 * Walks every row index and shows each selected row one at a time with a one-row range.
	 */
	public void showSelectedSequences() {
		ListSelectionModel selectionModel = sequenceView
				.getSequenceSelectionModel();
		for (int i = 0; i < sequenceView.getAlignment().getSequenceCount(); i++) {
			if  (selectionModel.isSelectedIndex(i)) {
				visibilityModel.show(i, i);
			}
		}
	}

	public void hideSelectedSequences() {
		ListSelectionModel selectionModel = sequenceView
				.getSequenceSelectionModel();
		for (int i = 0; i < sequenceView.getAlignment().getSequenceCount(); i++) {
			if (selectionModel.isSelectedIndex(i)) {
				visibilityModel.hide(i, i);
			}
		}
	}

	/**
	 * Clears the sequence view's selection; deselect events reaching selectionChanged clear the
	 * structure view too.
	 */
	public void removeSelection() {
		sequenceView.getSelectionModel().deselectAll();
	}

	/**
	 * Applies the pattern through each sequence's own selection model, for sequence rows only.
	 */
	public void select(String regex) {
		Iterator<Sequence> it = sequenceStructureAlignment.getSequenceAlignment().iterator();
		while (it.hasNext()) {
			it.next().getSelectionModel().select(regex);
		}

	}

	/**
	 * An alignment view that passes every cursor move to a partner view and shifts its own cursor
	 * when columns are inserted or deleted.
	 */
	private class SynchronizedAlignmentView extends MultipleAlignmentView {

		protected SynchronizedAlignmentView viewToSync;

		SynchronizedAlignmentView() {
			super();
		}

		public void setAlignmentViewToSync(SynchronizedAlignmentView alignmentView) {
			viewToSync = alignmentView;
		}

		public void setCursorRect(Rectangle rect) {
			// Public calls sync the partner; the partner is then called with false so the update
			// does not bounce back forever.
			setCursorRect(rect, true);
		}

		protected void setCursorRect(Rectangle rect, boolean needsToSync) {
			super.setCursorRect(rect);
			if (needsToSync) {
				viewToSync.setCursorRect(rect, false);
			}
			repaint();
		}

		/**
		 * Shifts the cursor when the changed rectangle shares rows with it. The cursor's top must
		 * lie in [minY, maxY) or its bottom in (minY, maxY]. For example, an INSERT at x=5 of
		 * width 3 moves a cursor at x=8 to 11. A DELETE spanning x=2..5 moves a cursor at x=8 to
		 * 5. Cursors left of the change stay put.
		 */
		public void alignmentChanged(AlignmentChangedEvent e) {

			Rectangle rect = e.getRectangle();
			Rectangle cursorRect = cursor.getRect();

			if (cursorRect != null
					&& ((cursorRect.getMinY() >= rect.getMinY() && cursorRect
							.getMinY() < rect.getMaxY()) || (cursorRect
							.getMaxY() > rect.getMinY() && cursorRect.getMaxY() <= rect
							.getMaxY()))
							&& cursorRect != null) {

				if ((cursorRect.getMinX() >= rect.getMinX())
						&& (e.getType() == MAEvent.MAEventType.INSERT)) {
					Rectangle newCursor = new Rectangle(
							(int) (cursorRect.getMinX() + rect.getWidth()),
							(int) cursorRect.getY(),
							(int) cursorRect.getWidth(),
							(int) cursorRect.getHeight());
					// Passes false so this shift is not copied to the partner view.
					setCursorRect(newCursor, false);
				}

				if ((cursorRect.getMinX() >= rect.getMaxX())
						&& (e.getType() == MAEvent.MAEventType.DELETE)) {
					Rectangle newCursor = new Rectangle(
							(int) (cursorRect.getMinX() - rect.getWidth()),
							(int) cursorRect.getY(),
							(int) cursorRect.getWidth(),
							(int) cursorRect.getHeight());
					setCursorRect(newCursor, false);
				}

			}

			// Always resizes, whether or not the cursor moved.
			sizeToFit();
		}

	}

	/**
	 * Mirrors a cell-selection change into the other view. INSERT events select the same
	 * rectangle, passing the source view's ignore-gaps flag. Every other event type deselects it.
	 */
	public void selectionChanged(AlignmentSelectionEvent e) {

		Rectangle r = e.getRectangle();
		if (e.getType() == MAEvent.MAEventType.INSERT) {
			if (e.getSource() == structureView.getSelectionModel()) {
				sequenceView.getSelectionModel()
						.select(r, structureView.ignoresGaps());
			} else {
				structureView.getSelectionModel().select(r,
						sequenceView.ignoresGaps());
			}
		} else {
			if (e.getSource() == structureView.getSelectionModel()) {
				sequenceView.getSelectionModel().deselect(r);
			} else {
				structureView.getSelectionModel().deselect(r);
			}
		}

	}

	/**
	 * Sets both views; getEditorMode reads only sequenceView, which this keeps in step.
	 */
	public void setEditorMode(EditorMode editorMode) {
		sequenceView.setEditorMode(editorMode);
		structureView.setEditorMode(editorMode);
	}

	public EditorMode getEditorMode() {
		return sequenceView.getEditorMode();
	}

	public void setEditable(boolean editable) {
		sequenceView.setEditable(editable);
		structureView.setEditable(editable);
	}

	public boolean isEditable() {
		return sequenceView.isEditable();
	}

	public int getCursorMode() {
		return sequenceView.getCursorMode();
	}

	public AlignmentSelectionModel getSelectionModel() {
		return sequenceView.getSelectionModel();
	}

	public ListSelectionModel getSequenceSelectionModel() {
		return sequenceView.getSequenceSelectionModel();
	}

	/**
	 * Checks whether the bases at two columns can pair, reading the lower column first. Allowed
	 * pairs are A with T/U, C with G, and G with C/T/U, each in either order. Any other character,
	 * including gaps and lower case, gives false. For 'G' at column 2 and 'U' at column 9 it
	 * returns true.
	 */
	public boolean sequenceCanBind(Sequence sequence, int idxA, int idxB) {

		char firstChar = sequence.charAt(Math.min(idxA, idxB));
		char secondChar = sequence.charAt(Math.max(idxA, idxB));

		switch (firstChar) {
		case 'A':
			switch (secondChar) {
			case 'T':
			case 'U':
				return true;
			default:
				return false;
			}
		case 'C':
			switch (secondChar) {
			case 'G':
				return true;
			default:
				return false;
			}
		case 'G':
			switch (secondChar) {
			case 'C':
			case 'T':
			case 'U':
				return true;
			default:
				return false;
			}
		case 'T':
		case 'U':
			switch (secondChar) {
			case 'A':
			case 'G':
				return true;
			default:
				return false;
			}
		default:
			return false;
		}

	}

	/**
	 * The right button picks a new color for the clicked character in the shared color model,
	 * which recolors that character everywhere. Other buttons edit bonds only in EditorMode.NONE,
	 * always reading the structure row at the clicked row and column. The row and column mean the
	 * same in both views.
	 */
	public void mouseClicked(MouseEvent e) {

		SynchronizedAlignmentView view = (SynchronizedAlignmentView) e
		.getSource();

		int seqPos = view.yToSequence(e.getY());
		int sitePos = view.xToColumn(e.getX());

		if (e.getButton() == MouseEvent.BUTTON3) {
			char c =  view.getAlignment().getSequence(seqPos).charAt(sitePos);
			SequenceColorModel colorModel = FourSale.getSequenceColorModel();
			Color newColor = 
			JColorChooser.showDialog(this, "Choose Character Color", 
					colorModel.getColorForChar(c));
			// A cancelled chooser returns null and leaves the color unchanged.
			if (newColor != null) {
				colorModel.setColorForChar(newColor, c);
			}
		} else {

			if (structureView.getEditorMode().equals(EditorMode.NONE)) {

				SecondaryStructure structure = (SecondaryStructure) structureView
				.getAlignment().getSequence(seqPos);
				Sequence sequence = sequenceView.getAlignment()
				.getSequence(seqPos);

				switch (structure.charAt(sitePos)) {
				// Clicking a bracket removes its bond when no insertion is pending. If one is
				// pending, the click beeps and cancels it.
				case '(':
				case ')':
					if (isFirstClick) {
						int compl = structure
								.correspondingBracketPosition(sitePos);
						// -1 means no partner bracket was found, so nothing is removed.
						if (compl != -1) {
							int from = Math.min(sitePos, compl);
							int to = Math.max(sitePos, compl);

							// With Ctrl held, every structure row loses the bond at this column
							// whose partner lies on the same side as the clicked one. The update
							// range is widened to cover them all. For example, clicked (4,20) also
							// removes (4,18) in another row, giving range 4..20. A row where
							// column 4 pairs with column 2 is left alone.
							if (e.isControlDown()) {

								int seqCount = sequenceStructureAlignment.getSequences().size();

								for (int i = 0; i < seqCount; i++) {

									SecondaryStructure currentStructure = (SecondaryStructure) sequenceStructureAlignment
											.getStructureAlignment()
											.getSequence(i);
									int currentCompl = currentStructure
											.correspondingBracketPosition(sitePos);
									if ((currentCompl != -1)
											&& ((compl < sitePos
													&& currentCompl < sitePos) || (compl > sitePos
													&& currentCompl > sitePos))) {
										int currentFrom = Math.min(
												currentCompl, sitePos);
										int currentTo = Math.max(currentCompl,
												sitePos);
										currentStructure.removeBond(
												currentFrom, currentTo);
										from = Math.min(from, currentFrom);
										to = Math.max(to, currentTo);
									}

								}

								// One UPDATE event covers every row and the widened column range,
								// so the view refreshes all changed cells at once.
								structureView
										.alignmentChanged(new AlignmentChangedEvent(
												structureView.getAlignment(),
												new Rectangle(from, 0,
														to - from, seqCount - 1),
														MAEvent.MAEventType.UPDATE,
														false));
							} else {

								structure.removeBond(sitePos, compl);

								structureView
										.alignmentChanged(new AlignmentChangedEvent(
												structureView.getAlignment(),
												new Rectangle(from, seqPos, to
														- from, seqPos),
														MAEvent.MAEventType.UPDATE,
														false));

							}
						}
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
					isFirstClick = true;
					break;
				// The first click on an unpaired cell records it. The second inserts a bond only
				// if it is in the same row, the structure allows the bond and the bases can pair;
				// otherwise it beeps. Either way the pending state resets.
				case '.':
					if (isFirstClick) {
						firstSeqPos = seqPos;
						firstSitePos = sitePos;
						isFirstClick = false;
					} else {
						if ((firstSeqPos == seqPos)
								&& structure.canInsertBond(firstSitePos,
										sitePos)
										&& sequenceCanBind(sequence,
												firstSitePos, sitePos)) {

							int from = Math.min(firstSitePos, sitePos);
							int to = Math.max(firstSitePos, sitePos);

							// With Ctrl held, the bond goes into each row that passes both checks
							// against its own sequence; failing rows are skipped silently.
							if (e.isControlDown()) {
								int seqCount = sequenceStructureAlignment.getSequences().size();
								for (int i = 0; i < seqCount; i++) {

									Sequence currentSequence = sequenceStructureAlignment
											.getSequenceAlignment()
											.getSequence(i);
									SecondaryStructure currentStructure = (SecondaryStructure) sequenceStructureAlignment
											.getStructureAlignment()
											.getSequence(i);

									if (currentStructure.canInsertBond(
											firstSitePos, sitePos)
											&& sequenceCanBind(currentSequence,
													firstSitePos, sitePos)) {
										currentStructure.insertBond(from, to,
												false);
									}
								}

								structureView
										.alignmentChanged(new AlignmentChangedEvent(
												structureView.getAlignment(),
												new Rectangle(from, 0,
														to - from, seqCount - 1),
														MAEvent.MAEventType.UPDATE,
														false));
							} else {

								structure.insertBond(from, to, false);
								structureView
										.alignmentChanged(new AlignmentChangedEvent(
												structureView.getAlignment(),
												new Rectangle(from, seqPos, to
														- from, seqPos),
														MAEvent.MAEventType.UPDATE,
														false));
							}
						} else {
							Toolkit.getDefaultToolkit().beep();
						}
						isFirstClick = true;

					}
					break;
				// Any other structure character cancels a pending insertion without a beep.
				default:
					isFirstClick = true;
					break;
				}
				structureView.repaint();
			}
		}

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * Leaving a view restores the default cursor in both views.
	 */
	public void mouseExited(MouseEvent e) {
		structureView.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		sequenceView.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void mouseDragged(MouseEvent e) {

	}

	/**
	 * Chooses the cursor that shows what a click would do, using the same tests as mouseClicked.
	 * With a first click at column 5, hovering a valid partner at 12 shows the closed-bracket icon
	 * and at 3 the open-bracket icon. Invalid targets show the invalid variants. A column equal to
	 * the first one counts as the open side.
	 */
	public void mouseMoved(MouseEvent e) {

		if (structureView.getEditorMode().equals(EditorMode.NONE)) {

			SynchronizedAlignmentView view = (SynchronizedAlignmentView) e
			.getSource();

			int seqPos = view.yToSequence(e.getY());
			int sitePos = view.xToColumn(e.getX());

			Sequence sequence = sequenceView.getAlignment().getSequence(seqPos);
			SecondaryStructure structure = (SecondaryStructure) structureView
			.getAlignment().getSequence(seqPos);

			switch (structure.charAt(sitePos)) {

			case '(':
			case ')':
				// With an insertion pending, a bracket click would only beep, so the invalid icon
				// is shown.
				if (isFirstClick) {
					structureView.setCursor(REMOVE_BOND_CURSOR);
					sequenceView.setCursor(REMOVE_BOND_CURSOR);
				} else {
					if (sitePos > firstSitePos) {
						structureView.setCursor(INVALID_CLOSED_BRACKET_CURSOR);
						sequenceView.setCursor(INVALID_CLOSED_BRACKET_CURSOR);
					} else {

						structureView.setCursor(INVALID_OPEN_BRACKET_CURSOR);
						sequenceView.setCursor(INVALID_OPEN_BRACKET_CURSOR);

					}

				}
				break;

			case '.':
				if (isFirstClick) {
					structureView.setCursor(INSERT_BOND_CURSOR);
					sequenceView.setCursor(INSERT_BOND_CURSOR);
				} else {
					if (sitePos > firstSitePos) {
						if ((seqPos == firstSeqPos)
								&& structure.canInsertBond(firstSitePos,
										sitePos)
										&& sequenceCanBind(sequence,
												firstSitePos, sitePos)) {
							structureView
							.setCursor(ADD_CLOSED_BRACKET_CURSOR);
							sequenceView
							.setCursor(ADD_CLOSED_BRACKET_CURSOR);
						} else {
							structureView
							.setCursor(INVALID_CLOSED_BRACKET_CURSOR);
							sequenceView
							.setCursor(INVALID_CLOSED_BRACKET_CURSOR);
						}

					} else {
						if ((seqPos == firstSeqPos)
								&& structure.canInsertBond(firstSitePos,
										sitePos)
										&& sequenceCanBind(sequence,
												firstSitePos, sitePos)) {
							structureView
							.setCursor(ADD_OPEN_BRACKET_CURSOR);
							sequenceView
							.setCursor(ADD_OPEN_BRACKET_CURSOR);

						} else {
							structureView
							.setCursor(INVALID_OPEN_BRACKET_CURSOR);
							sequenceView
							.setCursor(INVALID_OPEN_BRACKET_CURSOR);

						}
					}

				}
				break;
			default:
				structureView.setCursor(Cursor.getDefaultCursor());
				sequenceView.setCursor(Cursor.getDefaultCursor());
				break;
			}
		}
	}

	/**
	 * Popup menu for both name lists, offering delete, import at a row, delete selection and
	 * export selection.
	 */
	private class NameViewContextMenu implements MouseListener {

		private int currentContext;

		private RNASequence currentSequence;

		public NameViewContextMenu() {

		}

		/**
		 * Import inserts the loaded sequences at consecutive rows starting at currentContext and
		 * then selects them. With currentContext 3 and two sequences, they land at rows 3 and 4
		 * and the selection becomes 3..4.
		 */
		public JMenu generateImportMenu() {

			JMenu importMenu = new JMenu("import");
			JMenuItem sequences = new JMenuItem("sequences");
			sequences.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {

					JFileChooser chooser = new JFileChooser();
					try {

						ArrayList<Sequence> seqs = FourSale.loadSequences(chooser);
						if (seqs.size() == 0) {
							JOptionPane.showMessageDialog(FourSale
									.getMainWindow(), "File contains no sequences",
									"Error", JOptionPane.ERROR_MESSAGE);

						} else {

							// Plain sequences first get structures through addStructures, so the
							// alignment receives RNASequence rows.
							ArrayList<RNASequence> rnaSeqs = FourSale
							.addStructures(seqs);
							
							for (int i = 0; i < seqs.size(); i++) {
								sequenceStructureAlignment.addSequence(
										NameViewContextMenu.this.currentContext
										+ i, rnaSeqs.get(i));
							}
							sequenceNames.getSelectionModel().setSelectionInterval(
									currentContext, currentContext
									+ rnaSeqs.size() - 1);

						}

					} catch (IOException e) {
						e.printStackTrace();
						FourSale.showException(e);
					} catch (InvalidSequenceException e) {
						JOptionPane.showMessageDialog(FourSale.getMainWindow(),
								"Invalid sequence found", "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			// Loads sequences that already carry structures and inserts them the same way, without
			// conversion.
			JMenuItem structuredSequences = new JMenuItem(
			"sequences including secondary structures");
			structuredSequences.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {

					JFileChooser chooser = new JFileChooser();
					try {

						ArrayList<RNASequence> rnaSeqs = FourSale
						.loadStructuredSequences(chooser);
						if (rnaSeqs.size() == 0) {
							JOptionPane.showMessageDialog(FourSale
									.getMainWindow(), "File contains no sequences",
									"Error", JOptionPane.ERROR_MESSAGE);
						} else {
							for (int i = 0; i < rnaSeqs.size(); i++) {
								sequenceStructureAlignment.addSequence(
										NameViewContextMenu.this.currentContext
										+ i, rnaSeqs.get(i));
							}
							sequenceNames.getSelectionModel().setSelectionInterval(
									currentContext, currentContext
									+ rnaSeqs.size() - 1);
						}

					} catch (IOException e) {
						e.printStackTrace();
						FourSale.showException(e);
					} catch (InvalidSequenceException e) {
						JOptionPane.showMessageDialog(FourSale.getMainWindow(),
								"Invalid sequence found", "Error",
								JOptionPane.ERROR_MESSAGE);
					}

				}
			});

			sequences.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {

				}
			});

			importMenu.add(sequences);
			importMenu.add(structuredSequences);

			return importMenu;

		}

		/**
		 * Removes the row that was under the pointer when the menu opened.
		 */
		public JMenuItem generateDeleteMenuItem() {

			JMenuItem delete = new JMenuItem("delete");
			delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					sequenceStructureAlignment.removeSequence(currentContext);
				}
			});

			return delete;
		}

		/**
		 * Walks the selection from the highest index down, so removing a row does not shift rows
		 * still to be visited. For rows 2 and 5, row 5 goes first. An empty selection gives -1 for
		 * both bounds, and isSelectedIndex(-1) is false, so nothing is removed.
		 */
		public JMenuItem generateDeleteSelectionMenuItem() {

			JMenuItem delete = new JMenuItem("delete selection");
			delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {

					ListSelectionModel model = getSequenceSelectionModel();
					for (int i = model.getMaxSelectionIndex(); i >= model
					.getMinSelectionIndex(); i--) {
						if (model.isSelectedIndex(i)) {
							sequenceStructureAlignment.removeSequence(i);
						}
					}
				}
			});

			return delete;
		}

		public JMenu generateExportSelectionMenu() {

			JMenu export = new JMenu("export selection");
			JMenuItem aln = new JMenuItem("alignment");
			JMenuItem saln = new JMenuItem(
			"alignment including secondary structures");
			export.add(aln);
			export.add(saln);

			// Copies the selected sequence rows into a new alignment, highest index first, and
			// hands it to saveAlignment.
			aln.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {

					MultipleAlignment ma = new MultipleAlignment();
					ListSelectionModel model = getSequenceSelectionModel();
					for (int i = model.getMaxSelectionIndex(); i >= model
					.getMinSelectionIndex(); i--) {

						if (model.isSelectedIndex(i)) {
							ma.addSequence(sequenceStructureAlignment.getSequenceAlignment()
									.getSequence(i));
						}
					}

					FourSale.saveAlignment(ma);

				}
			});

			// Collects the selected RNA sequences with their structures, highest index first, and
			// saves them as a new sequence-structure alignment.
			saln.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {

					ArrayList<RNASequence> seqs = new ArrayList<RNASequence>();
					ListSelectionModel model = getSequenceSelectionModel();
					for (int i = model.getMaxSelectionIndex(); i >= model
					.getMinSelectionIndex(); i--) {

						if (model.isSelectedIndex(i)) {
							seqs.add(sequenceStructureAlignment.getSequences().get(i));
						}
					}
					FourSale.saveStructuredAlignment(new SequenceStructureAlignment(seqs));

				}
			});

			return export;
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			// Final so code built while the popup is assembled can refer to the list.
			final JList list = (JList) e.getSource();
			JPopupMenu contextMenu = new JPopupMenu();
			if (contextMenu.isPopupTrigger(e)) {
				// The menu is rebuilt on each trigger; currentContext is the row under the
				// pointer, and the import and delete actions use it.
				// An empty list gives row 0, where the import items insert.
				currentContext = Math.max(0, list.locationToIndex(e.getPoint()));
				// locationToIndex gives the nearest row, so this is null only when the list is
				// empty.
				currentSequence = currentContext < list.getModel().getSize()
						? sequenceStructureAlignment.getSequences().get(currentContext) : null;
				contextMenu.add(generateDeleteMenuItem());
				contextMenu.add(generateImportMenu());
				contextMenu.addSeparator();
				contextMenu.add(generateDeleteSelectionMenuItem());
				contextMenu.add(generateExportSelectionMenu());
				contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		/**
		 * Repeats the press logic because platforms differ on whether press or release is the
		 * popup trigger.
		 */
		public void mouseReleased(MouseEvent e) {
			mousePressed(e);
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

	}


}
