package de.cysalix.bioinformatik.alignment;

import de.cysalix.bioinformatik.alignment.cursor.Cursor;
import de.cysalix.bioinformatik.alignment.cursor.CursorMode;
import de.cysalix.bioinformatik.alignment.cursor.ExsertionalCursorMode;
import de.cysalix.bioinformatik.alignment.cursor.InsertionalCursorMode;
import de.cysalix.bioinformatik.alignment.cursor.LeftSideCursorMode;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.alignment.policy.AlignmentEditPolicy;
import de.cysalix.bioinformatik.alignment.selection.AlignmentSelectionModel;
import de.cysalix.bioinformatik.alignment.visibility.AlignmentVisibilityListener;
import de.cysalix.bioinformatik.alignment.visibility.AlignmentVisibilityModel;
import de.cysalix.bioinformatik.alignment.visibility.AlignmentVisibiltyChangedEvent;
import de.cysalix.bioinformatik.alignment.visibility.DefaultVisibilityModel;
import de.cysalix.bioinformatik.color.ColorChangedEvent;
import de.cysalix.bioinformatik.color.ColorModelListener;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceColorModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a MultipleAlignment, one row per sequence and one cell per column, and edits it. A hidden
 * row keeps its place, beside its name; the cells the visibility model hides are not drawn.
 * In SELECT mode a drag selects a rectangle of cells (Ctrl keeps the old selection). In EDIT mode a
 * press puts the cursor on the cell, over the run of selected rows around it if its row is selected;
 * a drag or the keys (space or '-', Delete, Backspace, arrows) then insert and delete gaps through
 * the cursor mode and the edit policy. In NONE mode the mouse is left to the view's listeners.
 * A cell is 2 + pixel size of the font wide and a row 5 + pixel size high, like the name lists.
 */
public class MultipleAlignmentView extends JComponent implements AlignmentEditor,
		AlignmentListener, AlignmentVisibilityListener, ColorModelListener {

	/** The cursor modes, indexed by CursorMode.STANDARD, LEFTSIDE and EXCLUSIVE. */
	private static final CursorMode[] CURSOR_MODES = { new InsertionalCursorMode(),
			new LeftSideCursorMode(), new ExsertionalCursorMode() };

	protected Cursor cursor = new Cursor(this);

	private MultipleAlignment alignment;

	private AlignmentEditPolicy editPolicy;

	private AlignmentVisibilityModel visibilityModel = new DefaultVisibilityModel();

	private SequenceColorModel colorModel = new SequenceColorModel();

	private ListSelectionModel sequenceSelectionModel = new DefaultListSelectionModel();

	private SelectionModel selectionModel = new SelectionModel();

	private MACharacterRenderer renderer = new MACharacterRenderer();

	private JComponent logoView = new LogoView();

	private EditorMode editorMode = EditorMode.SELECT;

	private boolean editable = true;

	private boolean ignoreGaps;

	private int cursorMode = CursorMode.STANDARD;

	/** Repaints when a row's own selection changes, e.g. from the structure palette. */
	private ChangeListener selectionRepainter = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			repaint();
		}
	};

	public MultipleAlignmentView() {
		setFont(new Font(Font.MONOSPACED, Font.BOLD, 12));
		setFocusable(true);
		Handler handler = new Handler();
		addMouseListener(handler);
		addMouseMotionListener(handler);
		addKeyListener(handler);
	}

	public MultipleAlignment getAlignment() {
		return alignment;
	}

	public void setAlignment(MultipleAlignment alignment) {
		this.alignment = alignment;
		alignment.addAlignmentListener(this);
		if (editPolicy != null) {
			editPolicy.setAlignment(alignment);
		}
		cursor.setRect(null);
		listenToRowSelections();
		sizeToFit();
	}

	public AlignmentEditPolicy getEditPolicy() {
		return editPolicy;
	}

	public void setEditPolicy(AlignmentEditPolicy policy) {
		editPolicy = policy;
		if (alignment != null) {
			policy.setAlignment(alignment);
		}
	}

	public void setVisibilityModel(AlignmentVisibilityModel model) {
		visibilityModel = model;
		model.addVisibilityListener(this);
		sizeToFit();
	}

	public void setSequenceColorModel(SequenceColorModel model) {
		colorModel = model;
		model.addColorModelListener(this);
		repaint();
	}

	public JComponent getLogoView() {
		return logoView;
	}

	public AlignmentSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public ListSelectionModel getSequenceSelectionModel() {
		return sequenceSelectionModel;
	}

	public void setSequenceSelectionModel(ListSelectionModel model) {
		sequenceSelectionModel = model;
	}

	public void setIgnoreGaps(boolean flag) {
		ignoreGaps = flag;
	}

	/**
	 * True if selections made in this view leave out gap cells.
	 */
	public boolean ignoresGaps() {
		return ignoreGaps;
	}

	public void setEditorMode(EditorMode mode) {
		editorMode = mode;
		repaint();
	}

	public EditorMode getEditorMode() {
		return editorMode;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param mode CursorMode.STANDARD, LEFTSIDE or EXCLUSIVE
	 */
	public void setCursorMode(int mode) {
		cursorMode = mode;
	}

	public int getCursorMode() {
		return cursorMode;
	}

	public void setFont(Font font) {
		super.setFont(font);
		renderer.setFont(font);
		sizeToFit();
	}

	public void setCursorRect(Rectangle rect) {
		cursor.setRect(rect);
		repaint();
	}

	/**
	 * Sizes the view and its header to the columns and rows of the alignment.
	 */
	public void sizeToFit() {
		revalidate();
		repaint();
		logoView.revalidate();
		logoView.repaint();
	}

	public Dimension getPreferredSize() {
		if (alignment == null) {
			return new Dimension(0, 0);
		}
		return new Dimension(alignment.length() * cellWidth(), alignment.getSequenceCount() * rowHeight());
	}

	/**
	 * The column at pixel x, within the alignment.
	 */
	public int xToColumn(int x) {
		return Math.max(0, Math.min(x / cellWidth(), alignment.length() - 1));
	}

	/**
	 * The row of the alignment shown at pixel y; below the last row, that row.
	 */
	public int yToSequence(int y) {
		return Math.max(0, Math.min(y / rowHeight(), alignment.getSequenceCount() - 1));
	}

	/**
	 * Scrolls the cells (x = column, y = row) into view.
	 */
	public void showRect(Rectangle cells) {
		scrollRectToVisible(new Rectangle(cells.x * cellWidth(), cells.y * rowHeight(),
				cells.width * cellWidth(), cells.height * rowHeight()));
	}

	/**
	 * Moves the cursor right past cells inserted at or left of it and left past cells deleted left
	 * of it, when the change touches the cursor's rows.
	 */
	public void alignmentChanged(AlignmentChangedEvent e) {
		Rectangle r = e.getRectangle();
		Rectangle c = cursor.getRect();
		if (c != null && c.y < r.y + r.height && r.y < c.y + c.height) {
			if (e.getType() == MAEvent.MAEventType.INSERT && c.x >= r.x) {
				cursor.setRect(new Rectangle(c.x + r.width, c.y, c.width, c.height));
			} else if (e.getType() == MAEvent.MAEventType.DELETE && c.x >= r.x + r.width) {
				cursor.setRect(new Rectangle(c.x - r.width, c.y, c.width, c.height));
			}
		}
		sizeToFit();
	}

	/**
	 * Rows came or went: the cursor is dropped, since its rows may be gone.
	 */
	public void alignmentStructureChanged(AlignmentStructureChangedEvent e) {
		cursor.setRect(null);
		listenToRowSelections();
		sizeToFit();
	}

	public void visibiltyChanged(AlignmentVisibiltyChangedEvent e) {
		sizeToFit();
	}

	public void colorModelChanged(ColorChangedEvent e) {
		repaint();
	}

	private void listenToRowSelections() {
		for (Sequence sequence : alignment) {
			sequence.getSelectionModel().removeChangeListener(selectionRepainter);
			sequence.getSelectionModel().addChangeListener(selectionRepainter);
		}
	}

	private int cellWidth() {
		return 2 + RenderUtils.pixelSizeForFont(getFont());
	}

	private int rowHeight() {
		return 5 + RenderUtils.pixelSizeForFont(getFont());
	}

	/**
	 * Draws the cells in the clip: gaps first, then the residues, whose rounded ends (START, END of
	 * a run between gaps) reach half a cell into the gap beside them.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle clip = g.getClipBounds();
		g2.setColor(Color.WHITE);
		g2.fill(clip);
		if (alignment == null) {
			return;
		}
		int w = cellWidth();
		int h = rowHeight();
		for (int v = clip.y / h; v < alignment.getSequenceCount() && v * h < clip.y + clip.height; v++) {
			Sequence sequence = alignment.getSequence(v);
			int last = Math.min(sequence.length() - 1, (clip.x + clip.width) / w + 1);
			for (int pass = 0; pass < 2; pass++) {
				for (int x = Math.max(0, clip.x / w - 1); x <= last; x++) {
					char c = sequence.charAt(x);
					if ((c == '-') == (pass == 1) || !visibilityModel.isVisible(x, v)) {
						continue;
					}
					int state = MACharacterRenderer.MIDDLE;
					if (c != '-' && (x == 0 || sequence.charAt(x - 1) == '-')) {
						state = MACharacterRenderer.START;
					} else if (c != '-' && (x == sequence.length() - 1 || sequence.charAt(x + 1) == '-')) {
						state = MACharacterRenderer.END;
					}
					boolean selected = sequence.getSelectionModel().isSelected(x, x, false);
					int px = x * w - (state == MACharacterRenderer.START ? w / 2 : 0);
					g2.translate(px, v * h + 1);
					renderer.renderSymbol(g2, c, selected ? colorModel.getSelectionColor()
							: colorModel.getColorForChar(c), state, selected, false, true);
					g2.translate(-px, -(v * h + 1));
				}
			}
		}
		Rectangle c = cursor.getRect();
		if (editorMode == EditorMode.EDIT && c != null) {
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(2));
			g2.drawRect(c.x * w, c.y * h, c.width * w, c.height * h);
		}
	}

	private CursorMode mode() {
		return CURSOR_MODES[cursorMode];
	}

	/**
	 * Mouse and keys of the SELECT and EDIT modes.
	 */
	private class Handler extends MouseAdapter implements KeyListener {

		private int anchorColumn;

		private int anchorRow;

		/** The column the last gap edit of a drag reached. */
		private int dragColumn;

		/** The rectangle the current drag has selected. */
		private Rectangle dragged;

		public void mousePressed(MouseEvent e) {
			if (alignment == null || alignment.getSequenceCount() == 0 || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			requestFocusInWindow();
			anchorColumn = dragColumn = xToColumn(e.getX());
			anchorRow = yToSequence(e.getY());
			if (editorMode == EditorMode.SELECT) {
				if (!e.isControlDown()) {
					selectionModel.deselectAll();
				}
				dragged = new Rectangle(anchorColumn, anchorRow, 1, 1);
				selectionModel.select(dragged, ignoreGaps);
			} else if (editorMode == EditorMode.EDIT) {
				int top = anchorRow;
				int bottom = anchorRow;
				if (sequenceSelectionModel.isSelectedIndex(anchorRow)) {
					while (top > 0 && sequenceSelectionModel.isSelectedIndex(top - 1)) {
						top--;
					}
					while (bottom < alignment.getSequenceCount() - 1
							&& sequenceSelectionModel.isSelectedIndex(bottom + 1)) {
						bottom++;
					}
				}
				setCursorRect(new Rectangle(anchorColumn, top, 1, bottom - top + 1));
			}
		}

		/**
		 * SELECT: the rectangle from the pressed cell to this one is selected instead of the last.
		 * EDIT: one gap is inserted or taken away per column the mouse moved; in left-side mode the
		 * cells left of the cursor follow the mouse, so the directions swap. A refused edit beeps and
		 * ends the edits of this move.
		 */
		public void mouseDragged(MouseEvent e) {
			if (alignment == null || alignment.getSequenceCount() == 0 || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			int column = xToColumn(e.getX());
			if (editorMode == EditorMode.SELECT) {
				int row = yToSequence(e.getY());
				Rectangle r = new Rectangle(Math.min(column, anchorColumn), Math.min(row, anchorRow),
						Math.abs(column - anchorColumn) + 1, Math.abs(row - anchorRow) + 1);
				if (!r.equals(dragged)) {
					selectionModel.deselect(dragged);
					selectionModel.select(r, ignoreGaps);
					dragged = r;
				}
			} else if (editorMode == EditorMode.EDIT && editable && cursor.getRect() != null) {
				boolean leftSide = cursorMode == CursorMode.LEFTSIDE;
				while (column != dragColumn) {
					boolean right = column > dragColumn;
					if (!(right != leftSide ? mode().insertChar('-', cursor)
							: mode().performBackSpace(cursor))) {
						Toolkit.getDefaultToolkit().beep();
						dragColumn = column;
						break;
					}
					dragColumn += right ? 1 : -1;
				}
			}
		}

		/**
		 * The arrows move the cursor within the alignment, and not the scroll pane.
		 */
		public void keyPressed(KeyEvent e) {
			Rectangle r = cursor.getRect();
			if (editorMode != EditorMode.EDIT || r == null) {
				return;
			}
			int x = r.x;
			int y = r.y;
			switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				x--;
				break;
			case KeyEvent.VK_RIGHT:
				x++;
				break;
			case KeyEvent.VK_UP:
				y--;
				break;
			case KeyEvent.VK_DOWN:
				y++;
				break;
			default:
				return;
			}
			e.consume();
			if (x >= 0 && x < alignment.length() && y >= 0 && y + r.height <= alignment.getSequenceCount()) {
				setCursorRect(new Rectangle(x, y, r.width, r.height));
				showRect(cursor.getRect());
			}
		}

		/**
		 * Backspace and Delete delete, space inserts a gap, any other character is inserted as it
		 * is; the edit policy decides, and a refusal beeps.
		 */
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			if (editorMode != EditorMode.EDIT || !editable || cursor.getRect() == null
					|| Character.isISOControl(c) && c != '\b' && c != KeyEvent.VK_DELETE) {
				return;
			}
			boolean done;
			if (c == '\b') {
				done = mode().performBackSpace(cursor);
			} else if (c == KeyEvent.VK_DELETE) {
				done = mode().delete(cursor);
			} else {
				done = mode().insertChar(c == ' ' ? '-' : c, cursor);
			}
			if (!done) {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		public void keyReleased(KeyEvent e) {
		}
	}

	/**
	 * The selected cells, kept in the selection models of the rows. A change is told to the
	 * listeners as an AlignmentSelectionEvent (INSERT = selected, DELETE = deselected); a call that
	 * changes nothing tells nothing, so views mirroring each other's selection come to rest.
	 */
	private class SelectionModel implements AlignmentSelectionModel {

		private ArrayList<AlignmentSelectionListener> listeners = new ArrayList<AlignmentSelectionListener>();

		public void addAlignmentSelectionListener(AlignmentSelectionListener l) {
			listeners.add(l);
		}

		public void removeAlignmentSelectionListener(AlignmentSelectionListener l) {
			listeners.remove(l);
		}

		public MultipleAlignment getAlignment() {
			return alignment;
		}

		/**
		 * True if every cell is selected; with ignoreGaps, gap cells need not be.
		 */
		public boolean isSelected(Rectangle rect, boolean ignoreGaps) {
			for (int y = rect.y; y < rect.y + rect.height; y++) {
				if (!alignment.getSequence(y).getSelectionModel().isSelected(rect.x,
						rect.x + rect.width - 1, ignoreGaps)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * True if no cell is selected.
		 */
		public boolean isDeselected(Rectangle rect, boolean ignoreGaps) {
			for (int y = rect.y; y < rect.y + rect.height; y++) {
				for (int x = rect.x; x < rect.x + rect.width; x++) {
					if (alignment.getSequence(y).getSelectionModel().isSelected(x, x, false)) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Selects the cells; with ignoreGaps, gap cells stay out.
		 */
		public void select(Rectangle rect, boolean ignoreGaps) {
			if (isSelected(rect, ignoreGaps)) {
				return;
			}
			for (int y = rect.y; y < rect.y + rect.height; y++) {
				alignment.getSequence(y).getSelectionModel().select(rect.x, rect.x + rect.width - 1,
						ignoreGaps);
			}
			fireSelectionChanged(rect, MAEvent.MAEventType.INSERT);
		}

		public void deselect(Rectangle rect) {
			if (isDeselected(rect, false)) {
				return;
			}
			for (int y = rect.y; y < rect.y + rect.height; y++) {
				alignment.getSequence(y).getSelectionModel().deselect(rect.x, rect.x + rect.width - 1);
			}
			fireSelectionChanged(rect, MAEvent.MAEventType.DELETE);
		}

		public void deselectAll() {
			deselect(new Rectangle(0, 0, alignment.length(), alignment.getSequenceCount()));
		}

		public void select(int column, int row, boolean ignoreGaps) {
			select(new Rectangle(column, row, 1, 1), ignoreGaps);
		}

		public void deselect(int column, int row) {
			deselect(new Rectangle(column, row, 1, 1));
		}

		public boolean isSelected(int column, int row, boolean ignoreGaps) {
			return isSelected(new Rectangle(column, row, 1, 1), ignoreGaps);
		}

		public boolean isDeselected(int column, int row, boolean ignoreGaps) {
			return isDeselected(new Rectangle(column, row, 1, 1), ignoreGaps);
		}

		private void fireSelectionChanged(Rectangle rect, MAEvent.MAEventType type) {
			AlignmentSelectionEvent e = new AlignmentSelectionEvent(this, rect, type);
			for (AlignmentSelectionListener l : new ArrayList<AlignmentSelectionListener>(listeners)) {
				l.selectionChanged(e);
			}
			repaint();
		}
	}

	/**
	 * The ruler above the columns, 30 pixels high: a tick for every column, a longer one with the
	 * column number for every tenth.
	 */
	private class LogoView extends JComponent {

		public Dimension getPreferredSize() {
			return new Dimension(MultipleAlignmentView.this.getPreferredSize().width, 30);
		}

		protected void paintComponent(Graphics g) {
			Rectangle clip = g.getClipBounds();
			g.setColor(Color.WHITE);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			if (alignment == null) {
				return;
			}
			g.setColor(Color.BLACK);
			g.setFont(MultipleAlignmentView.this.getFont().deriveFont(Font.PLAIN, 10f));
			int w = cellWidth();
			for (int x = Math.max(0, clip.x / w - 5); x < alignment.length() && x * w < clip.x + clip.width + 5 * w; x++) {
				int middle = x * w + w / 2;
				if ((x + 1) % 10 == 0) {
					String number = String.valueOf(x + 1);
					g.drawString(number, middle - g.getFontMetrics().stringWidth(number) / 2, 18);
					g.drawLine(middle, 22, middle, 29);
				} else {
					g.drawLine(middle, 26, middle, 29);
				}
			}
		}
	}
}
