/*
 * Drives MultipleAlignmentView through synthetic mouse presses and typed keys under
 * EditOnlyGapsPolicy: gap edits for the standard, exclusive and left-side cursors, undo through an
 * UndoManager fed by alignment events, drag insertion over selected rows, selection mirrored into
 * each row's own model, painting of hidden rows and selected cells, and the structure view's name
 * popup. Every test calls show first, which puts a fresh alignment and policy on the shared view,
 * and the helpers then send events to whatever view the field holds.
 */
package de.cysalix.bioinformatik.alignment;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.alignment.AlignmentEditor.EditorMode;
import de.cysalix.bioinformatik.alignment.cursor.CursorMode;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentSelectionEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceColorModel;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.EditOnlyGapsPolicy;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

/**
 * Editing and selecting through the alignment view, with the gap-only policy of FourSale's frames.
 * A cell of the default 12-point font is 14 pixels wide and a row 17 pixels high.
 */
class MultipleAlignmentViewTest {

	/**
	 * Replaced in the painting test by the panel's own view, so mouse, type and paint act on it
	 * from then on.
	 */
	private MultipleAlignmentView view = new MultipleAlignmentView();

	private MultipleAlignment alignment;

	/** Set while the undo manager replays, as the frames' isUndoOrRedo. */
	private boolean replaying;

	private void show(String... rows) {
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		for (String row : rows)
			seqs.add(new Sequence("s" + seqs.size(), row));
		alignment = new MultipleAlignment(seqs);
		// The policy is set anew on each show, so every test edits under the gap-only rules.
		view.setEditPolicy(new EditOnlyGapsPolicy());
		view.setAlignment(alignment);
	}

	private String row(int i) {
		return alignment.getSequence(i).getAlignedSequence();
	}

	private void mouse(int id, int column, int row) {
		// Events land at the centre of a cell: column 1, row 0 gives x = 14 + 7 = 21 and y = 8.
		view.dispatchEvent(new MouseEvent(view, id, 0, InputEvent.BUTTON1_DOWN_MASK, column * 14 + 7, row * 17 + 8,
				1, false, MouseEvent.BUTTON1));
	}

	private void type(char c) {
		// keyTyped is called straight on the view's first key listener, so keyboard focus plays no
		// part.
		view.getKeyListeners()[0].keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	/** Puts the cursor on a cell by a press in EDIT mode. */
	private void cursorAt(int column, int row, int mode) {
		view.setEditorMode(EditorMode.EDIT);
		view.setCursorMode(mode);
		mouse(MouseEvent.MOUSE_PRESSED, column, row);
	}

	@Test
	void gapKeysEditThroughTheStandardCursorAndUndo() {
		show("AC-GU", "ACGGU");
		UndoManager undo = new UndoManager();
		alignment.addAlignmentListener(new AlignmentListener() {
			public void alignmentChanged(AlignmentChangedEvent e) {
				// Only finished changes made outside a replay are recorded, because undo and redo
				// fire change events of their own that would otherwise be stored as new edits;
				// INSERT events become kind 0 edits and all others kind 1.
				if (!e.isAdjusting() && !replaying)
					undo.addEdit(new AlignmentEdit(e.getRectangle(), e.getType() == MAEvent.MAEventType.INSERT ? 0 : 1,
							(MultipleAlignment) e.getSource()));
			}

			public void alignmentStructureChanged(AlignmentStructureChangedEvent e) {
			}
		});
		cursorAt(1, 0, CursorMode.STANDARD);
		// A space inserts a gap at the cursor: "AC-GU" becomes "A-C-GU", row 1 is padded to six,
		// and the cursor moves right to column 2.
		type(' ');
		assertEquals("A-C-GU", row(0));
		assertEquals("ACGGU-", row(1));
		assertEquals(new Rectangle(2, 0, 1, 1), view.cursor.getRect());
		// Backspace removes the gap left of the cursor, at column 1; the row keeps its length of 6
		// and the cursor moves back.
		type('\b');
		assertEquals("AC-GU-", row(0));
		assertEquals(new Rectangle(1, 0, 1, 1), view.cursor.getRect());
		replaying = true;
		undo.undo();
		// The patterns allow trailing gaps, because an undone edit may leave padding at the row
		// ends.
		assertTrue(row(0).matches("A-C-GU-*"), row(0));
		undo.undo();
		assertTrue(row(0).matches("AC-GU-*"), row(0));
		undo.redo();
		assertTrue(row(0).matches("A-C-GU-*"), row(0));
	}

	@Test
	void policyRefusesResiduesAndNonGapCharacters() {
		show("AC-GU");
		cursorAt(1, 0, CursorMode.STANDARD);
		// A residue is refused, DELETE would remove the residue C at column 1, and backspace the
		// residue A at column 0, so all three leave the row as it was.
		type('A');
		type((char) KeyEvent.VK_DELETE);
		type('\b');
		assertEquals("AC-GU", row(0));
		EditOnlyGapsPolicy policy = new EditOnlyGapsPolicy();
		policy.setAlignment(alignment);
		assertTrue(policy.canInsert('-', new Rectangle(0, 0, 1, 1)));
		// Columns 1–2 hold C and a gap; any residue in the rectangle refuses the whole delete,
		// while column 2 alone is a pure gap.
		assertFalse(policy.canDelete(new Rectangle(1, 0, 2, 1)));
		assertTrue(policy.canDelete(new Rectangle(2, 0, 1, 1)));
	}

	@Test
	void dragInsertsOneGapPerColumnOverTheSelectedRows() {
		show("ACGU", "ACGU", "ACGU");
		// With rows 0 and 1 selected, the press puts a cursor two rows high.
		view.getSequenceSelectionModel().setSelectionInterval(0, 1);
		cursorAt(1, 0, CursorMode.STANDARD);
		assertEquals(new Rectangle(1, 0, 1, 2), view.cursor.getRect());
		// Dragging from column 1 to 3 adds one gap per column passed, in the selected rows only,
		// and row 2 is padded to the new length 6.
		mouse(MouseEvent.MOUSE_DRAGGED, 3, 0);
		assertEquals("A--CGU", row(0));
		assertEquals("A--CGU", row(1));
		assertEquals("ACGU--", row(2));
		// Dragging back one column takes one gap out again, leaving "A-CGU-".
		mouse(MouseEvent.MOUSE_DRAGGED, 2, 0);
		assertEquals("A-CGU-", row(0));
	}

	@Test
	void exclusiveCursorMovesOnlyTheBlockUpToTheNextGap() {
		show("AC--GU", "ACGUAC");
		cursorAt(0, 0, CursorMode.EXCLUSIVE);
		// The exclusive cursor pushes only the block "AC" up to the next gap, using up one of the
		// two gaps, so the length stays 6.
		type('-');
		assertEquals("-AC-GU", row(0));
		assertEquals(6, alignment.length());
		assertEquals(new Rectangle(1, 0, 1, 1), view.cursor.getRect());
		type('\b');
		assertEquals("AC--GU", row(0));
		assertEquals(0, view.cursor.getRect().x);
		cursorAt(3, 0, CursorMode.EXCLUSIVE);
		// DELETE on the gap at column 3 pulls "GU" left and pads the end.
		type((char) KeyEvent.VK_DELETE);
		assertEquals("AC-GU-", row(0));
		cursorAt(1, 0, CursorMode.EXCLUSIVE);
		// Column 0, left of this cursor, holds the residue A, so the delete is refused.
		type('\b');
		assertEquals("AC-GU-", row(0));
	}

	@Test
	void leftSideCursorMovesTheBlockLeftOfIt() {
		show("--ACGU", "ACGUAC");
		cursorAt(4, 0, CursorMode.LEFTSIDE);
		// The left-side cursor moves the block "AC" left of column 4 into one of the leading gaps,
		// and the cursor stays where it was.
		type('-');
		assertEquals("-AC-GU", row(0));
		assertEquals(new Rectangle(4, 0, 1, 1), view.cursor.getRect());
		type('\b');
		assertEquals("--ACGU", row(0));
		cursorAt(2, 1, CursorMode.LEFTSIDE);
		// Row 1 has no gap anywhere, so the block cannot move and the insert is refused without
		// changing the length.
		type('-');
		assertEquals("ACGUAC", row(1));
		assertEquals(6, alignment.length());
	}

	@Test
	void selectionIsKeptInTheRowsAndToldOncePerChange() {
		show("AC-GU", "ACGGU", "ACGGU");
		ArrayList<AlignmentSelectionEvent> events = new ArrayList<AlignmentSelectionEvent>();
		view.getSelectionModel().addAlignmentSelectionListener(e -> events.add(e));
		view.setEditorMode(EditorMode.SELECT);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0);
		// A drag from (1,0) to (3,1) selects columns 1–3 of rows 0–1, and the view writes it into
		// each row's selection model; row 2 stays clear.
		mouse(MouseEvent.MOUSE_DRAGGED, 3, 1);
		assertTrue(view.getSelectionModel().isSelected(new Rectangle(1, 0, 3, 2), false));
		assertTrue(alignment.getSequence(1).getSelectionModel().isSelected(1, 3, false));
		assertTrue(view.getSelectionModel().isDeselected(new Rectangle(0, 2, 5, 1), false));
		int told = events.size();
		// Selecting a rectangle that is already selected sends no further event.
		view.getSelectionModel().select(new Rectangle(1, 0, 3, 2), false);
		assertEquals(told, events.size());
		view.getSelectionModel().deselectAll();
		// Clearing the selection is told as a DELETE event.
		assertEquals(MAEvent.MAEventType.DELETE, events.get(events.size() - 1).getType());
		assertTrue(view.getSelectionModel().isDeselected(new Rectangle(0, 0, 5, 3), false));
		view.setIgnoreGaps(true);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 3, 0);
		// With gaps ignored, the gap at column 2 of "AC-GU" is left out of the row's selection,
		// yet the view still counts the rectangle as selected when asked to ignore gaps.
		assertFalse(alignment.getSequence(0).getSelectionModel().isSelected(2, 2, false));
		assertTrue(view.getSelectionModel().isSelected(new Rectangle(1, 0, 3, 1), true));
	}

	@Test
	void hiddenRowsKeepTheirPlaceUndrawnAndSelectedCellsPaintedInTheSelectionColour() {
		MultipleAlignmentPanel panel = new MultipleAlignmentPanel();
		show("ACGU", "ACGU");
		panel.setAlignment(alignment);
		view = panel.getAlignmentView();
		assertEquals("s1", panel.getNameList().getModel().getElementAt(1));
		panel.getNameList().setSelectedIndex(0);
		assertTrue(view.getSequenceSelectionModel().isSelectedIndex(0));
		// Hiding keeps the row's place: the height stays 2 × 17 = 34, and y = 5 still maps to row
		// 0.
		panel.hideSelectedSequences();
		assertEquals(34, view.getPreferredSize().height);
		assertEquals(0, view.yToSequence(5));
		view.getSelectionModel().select(new Rectangle(1, 1, 1, 1), false);
		BufferedImage image = paint();
		// Pixel (16,4) lies in column 1 of the hidden row 0, left white; (16,21) lies in column 1
		// of row 1, the selected cell.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(16, 4));
		assertEquals(Color.ORANGE.getRGB(), image.getRGB(16, 21));
		panel.showSelectedSequences();
		// Once shown again, row 0 is drawn and its pixel is no longer white.
		assertNotEquals(Color.WHITE.getRGB(), paint().getRGB(16, 4));
	}

	@Test
	void structureViewNameMenuOnNoRows() throws Exception {
		JList[] names = new JList[1];
		SequenceStructureAlignmentView ssv = new SequenceStructureAlignmentView() {
			{
				// The instance initializer hands the view's sequenceNames field out to the test.
				names[0] = sequenceNames;
			}
		};
		// the colour model that FourSale's start sets
		Field colours = FourSale.class.getDeclaredField("colorModel");
		// The view reads FourSale's static colour model, which would be unset without FourSale
		// having started.
		colours.setAccessible(true);
		colours.set(null, new SequenceColorModel());
		// An alignment with no rows checks that the name popup still opens when there is nothing
		// to name.
		ssv.setSequenceStructureAlignment(new SequenceStructureAlignment(new ArrayList<RNASequence>()));
		JFrame frame = new JFrame();
		frame.add(ssv);
		frame.pack();
		frame.setVisible(true);
		// A right-button release flagged as popup trigger opens the popup; the path of length 1
		// shows the popup is open with nothing in it selected.
		SwingUtilities.invokeAndWait(() -> names[0].dispatchEvent(new MouseEvent(names[0], MouseEvent.MOUSE_RELEASED, 0,
				InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		assertEquals(1, MenuSelectionManager.defaultManager().getSelectedPath().length);
		// Clearing the path closes the popup so it does not carry into later tests.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		frame.dispose();
	}

	private BufferedImage paint() {
		// 56 × 34 pixels is four 14-pixel columns by two 17-pixel rows.
		BufferedImage image = new BufferedImage(56, 34, BufferedImage.TYPE_INT_RGB);
		view.setSize(56, 34);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 56, 34);
		view.paint(g);
		return image;
	}
}
