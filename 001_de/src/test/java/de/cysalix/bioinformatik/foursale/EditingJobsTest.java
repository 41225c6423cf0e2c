/*
 * Runs the editing jobs of FourSale's two alignment frames end to end on the one FourSale instance
 * Desk starts, opening frames from FourSaleJobsTest's SALN and ALN data. Mouse events are built
 * from each view's font size and dispatched on the event thread through Desk.run, key presses go
 * straight to the view's key listener, and the colour chooser, file choosers and question dialogs
 * are answered through Desk's dialog helpers. Each test opens its own frame, but the sequence
 * colour model is global to FourSale, so the recolouring test puts the defaults back at its end.
 */
package de.cysalix.bioinformatik.foursale;

import static de.cysalix.bioinformatik.foursale.Desk.*;
import static de.cysalix.bioinformatik.foursale.FourSaleJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.alignment.AlignmentEditor.EditorMode;
import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.alignment.cursor.CursorMode;
import de.cysalix.bioinformatik.sequence.io.FastaAlignmentExportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaSequenceImportFilter;
import de.cysalix.bioinformatik.structure.alignment.SequenceEditPolicy;
import de.cysalix.bioinformatik.structure.alignment.SequenceNameList;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;
import de.cysalix.bioinformatik.structure.alignment.StructureEditPolicy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The editing jobs of the two alignment frames, through their tool bars, views and name lists, and
 * the rules they rest on.
 */
class EditingJobsTest {

	@BeforeAll
	static void start() throws Exception {
		// Desk.start starts FourSale only if no main window exists, so every test class shares one
		// instance.
		Desk.start();
	}

	/** A mouse event on a cell of a view, or on a row of a name list. */
	static MouseEvent mouse(Component c, int id, int column, int row, int modifiers, int button) {
		// A cell is font size + 2 wide and font size + 5 high, so at the default 12 points column
		// 3, row 1 lies at x = 3 × 14 + 4 = 46, y = 17 + 8 = 25.
		int size = c.getFont().getSize();
		// In a name list the row's own top comes from indexToLocation, and the event lands 2
		// pixels below it.
		int y = c instanceof JList ? ((JList<?>) c).indexToLocation(row).y + 2 : row * (5 + size) + 8;
		// Only right-button events are flagged as popup triggers.
		return new MouseEvent(c, id, 0, modifiers, column * (2 + size) + 4, y, 1, button == MouseEvent.BUTTON3, button);
	}

	static void press(Component c, int id, int column, int row, int modifiers) throws Exception {
		// Sending through run waits on the event thread, so the event has been handled when press
		// returns.
		run(() -> c.dispatchEvent(mouse(c, id, column, row, modifiers, MouseEvent.BUTTON1)));
	}

	static void type(MultipleAlignmentView v, char c) throws Exception {
		// The key goes straight to the first key listener, with key code 0.
		run(() -> v.getKeyListeners()[0].keyTyped(new KeyEvent(v, KeyEvent.KEY_TYPED, 0, 0, 0, c)));
	}

	/** Opens the context menu on a row of the name list and clicks the item at the path. */
	static void context(JList<?> names, int row, String... path) throws Exception {
		// The right-button release opens the list's popup on that row.
		run(() -> names.dispatchEvent(mouse(names, MouseEvent.MOUSE_RELEASED, 0, row, 0, MouseEvent.BUTTON3)));
		for (int i = 0; i < path.length - 1; i++)
			run(shown(path[i])::doClick);
		click(shown(path[path.length - 1]));
	}

	static String row(MultipleAlignment a, int i) {
		return a.getSequence(i).getAlignedSequence();
	}

	@Test
	void structureFrameToolBar() throws Exception {
		// SALN row 0 is "GGGAAACUUCGGUUUCCC", 18 columns, as the later asserts show.
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		SequenceStructureAlignmentView v = f.getEditor();
		MultipleAlignmentView structure = v.getStructureView();
		run(button(f, "select editor mode")::doClick);
		run(shown("edit structure")::doClick);
		// Choosing to edit the structure leaves the sequence view with no editor mode.
		assertEquals(EditorMode.NONE, v.getSequenceView().getEditorMode());
		run(button(f, "select cursor")::doClick);
		run(shown("lefts-side cursor")::doClick);
		assertEquals(CursorMode.LEFTSIDE, structure.getCursorMode());
		run(find(f, JCheckBox.class, x -> x.getText().equals("ignore Gaps"))::doClick);
		assertTrue(v.ignoresGaps());
		run(() -> structure.getSelectionModel().select(0, 0, false));
		// Selecting column 0 also selects column 15 of row 0, the bracket it pairs with, as the
		// bond test shows by breaking 0–15.
		assertTrue(f.getAlignment().getStructureAlignment().getSequence(0).getSelectionModel().isSelected(15, 15, false));
		// A selection in the structure view is mirrored into the sequence view.
		assertTrue(v.getSequenceView().getSelectionModel().isSelected(0, 0, false));
		run(button(f, "remove selection")::doClick);
		assertTrue(structure.getSelectionModel().isDeselected(new Rectangle(0, 0, 18, 2), false));
		run(button(f, "select complement")::doClick);
		run(() -> structure.getSelectionModel().select(0, 0, false));
		// With "select complement" toggled, the same selection no longer reaches column 15.
		assertFalse(structure.getSelectionModel().isSelected(15, 0, false));
		int size = structure.getFont().getSize();
		run(button(f, "increase font size")::doClick);
		assertEquals(size + 1, structure.getFont().getSize());
		run(button(f, "decrease font size")::doClick);
		// The font step changes both views, so the sequence view is back to the start size.
		assertEquals(size, v.getSequenceView().getFont().getSize());
	}

	@Test
	void alignmentFrameToolBarAndManuallyAddedStructures() throws Exception {
		AlignmentFrame f = openAlignment(ALN);
		MultipleAlignmentView v = f.getEditor();
		run(button(f, "select editor mode")::doClick);
		run(shown("edit alignment")::doClick);
		assertEquals(EditorMode.EDIT, v.getEditorMode());
		run(button(f, "select cursor")::doClick);
		run(shown("exclusive cursor")::doClick);
		assertEquals(CursorMode.EXCLUSIVE, v.getCursorMode());
		run(find(f, JCheckBox.class, x -> x.getText().equals("ignore gaps"))::doClick);
		assertTrue(v.ignoresGaps());
		run(() -> v.getSelectionModel().select(new Rectangle(0, 0, 3, 2), false));
		run(button(f, "remove selection")::doClick);
		// ALN rows are 12 columns wide.
		assertTrue(v.getSelectionModel().isDeselected(new Rectangle(0, 0, 12, 2), false));
		run(button(f, "increase font size")::doClick);
		// The size goes from 12 to 13; ALN's frame starts at the 12-point default.
		assertEquals(13, v.getFont().getSize());
		run(button(f, "manually add structures")::doClick);
		SequenceStructureAlignmentFrame s = (SequenceStructureAlignmentFrame) current();
		assertEquals(f.getTitle(), s.getTitle());
		// The added structures are all unpaired dots, with a gap kept at column 7 where row 0
		// "GGGAAAC-UUCC" has one.
		assertEquals(".......-....", row(s.getAlignment().getStructureAlignment(), 0));
		// The new frame takes the plain frame's place, which is no longer in the desktop.
		assertNull(f.getParent());
	}

	@Test
	void rightClickRecoloursACharacter() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		MultipleAlignmentView v = f.getEditor().getSequenceView();
		// invokeLater is used because the click opens a modal colour chooser; dialog() then waits
		// for it. Column 3 of row 0 is the A of "GGGAAAC…", so A is recoloured.
		SwingUtilities.invokeLater(() -> v.dispatchEvent(mouse(v, MouseEvent.MOUSE_CLICKED, 3, 0, 0, MouseEvent.BUTTON3)));
		JDialog d = dialog();
		run(() -> find(d, JColorChooser.class, x -> true).setColor(Color.MAGENTA));
		answer("OK");
		assertEquals(Color.MAGENTA, FourSale.getSequenceColorModel().getColorForChar('A'));
		// The colour model is global, so its defaults are restored for later tests.
		run(FourSale::restoreDefaultColors);
	}

	@Test
	void selectingCellsAndRowsIsMirroredBetweenSequenceAndStructure() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		SequenceStructureAlignmentView v = f.getEditor();
		press(v.getSequenceView(), MouseEvent.MOUSE_PRESSED, 6, 0, InputEvent.BUTTON1_DOWN_MASK);
		press(v.getSequenceView(), MouseEvent.MOUSE_DRAGGED, 9, 1, InputEvent.BUTTON1_DOWN_MASK);
		// A drag over columns 6–9 of both sequence rows shows the same rectangle selected in the
		// structure view.
		assertTrue(v.getStructureView().getSelectionModel().isSelected(new Rectangle(6, 0, 4, 2), false));
		press(v.getStructureView(), MouseEvent.MOUSE_PRESSED, 5, 1, InputEvent.BUTTON1_DOWN_MASK);
		// A press in the structure view replaces the selection in both views.
		assertTrue(v.getSequenceView().getSelectionModel().isDeselected(new Rectangle(6, 0, 4, 2), false));
		assertTrue(v.getSequenceView().getSelectionModel().isSelected(5, 1, false));
		// Column 5 of row 1's structure "((((((....))))))" pairs with column 10, which is selected
		// with it.
		assertTrue(f.getAlignment().getStructureAlignment().getSequence(1).getSelectionModel().isSelected(10, 10, false));
		JList<?> sequenceNames = find(v, SequenceNameList.class, x -> true);
		// Selecting row 1 in the other name list selects row 1 in the editor's shared row
		// selection.
		run(() -> find(v, SequenceNameList.class, x -> x != sequenceNames).setSelectedIndex(1));
		assertTrue(v.getSequenceSelectionModel().isSelectedIndex(1));
	}

	@Test
	void gapEditingInBothRowsAndUndoOfInsertAndDelete() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		MultipleAlignmentView v = f.getEditor().getSequenceView();
		MultipleAlignment seqs = f.getAlignment().getSequenceAlignment(), structures = f.getAlignment().getStructureAlignment();
		run(() -> f.getEditor().setEditorMode(EditorMode.EDIT));
		press(v, MouseEvent.MOUSE_PRESSED, 3, 0, InputEvent.BUTTON1_DOWN_MASK);
		// Two spaces at column 3 add two gaps; the structure row gets the same gaps, and every row
		// grows to 20.
		type(v, ' ');
		type(v, ' ');
		assertEquals("GGG--AAACUUCGGUUUCCC", row(seqs, 0));
		assertEquals("(((--(((....))))))..", row(structures, 0));
		// Backspace, with the cursor now at 5, takes out the gap at column 4, and the end is
		// padded.
		type(v, '\b');
		assertEquals("GGG-AAACUUCGGUUUCCC-", row(seqs, 0));
		run(menu("Edit", "undo (gap based operations only)")::doClick);
		// The first undo restores the deleted gap; startsWith allows for trailing padding the undo
		// may leave.
		assertTrue(row(seqs, 0).startsWith("GGG--AAACUUCGGUUUCCC"));
		assertTrue(row(structures, 0).startsWith("(((--(((....)))))).."));
		run(menu("Edit", "undo (gap based operations only)")::doClick);
		run(menu("Edit", "undo (gap based operations only)")::doClick);
		// Two more undos remove both inserted gaps, emptying the undo history, so the item is
		// disabled.
		assertTrue(row(seqs, 0).startsWith("GGGAAACUUCGGUUUCCC"), row(seqs, 0));
		assertFalse(menu("Edit", "undo (gap based operations only)").isEnabled());
		AlignmentFrame a = openAlignment(ALN);
		run(() -> a.getEditor().setEditorMode(EditorMode.EDIT));
		press(a.getEditor(), MouseEvent.MOUSE_PRESSED, 8, 0, InputEvent.BUTTON1_DOWN_MASK);
		// Backspace at column 8 deletes the gap at 7 of "GGGAAAC-UUCC"; undo in the plain frame
		// puts it back.
		type(a.getEditor(), '\b');
		assertEquals("GGGAAACUUCC-", row(a.getAlignment(), 0));
		run(menu("Edit", "undo (gap based operations only)")::doClick);
		assertTrue(row(a.getAlignment(), 0).startsWith("GGGAAAC-UUCC"));
	}

	@Test
	void bondsAreRemovedAndInsertedInEditStructureMode() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		MultipleAlignmentView v = f.getEditor().getStructureView();
		MultipleAlignment structures = f.getAlignment().getStructureAlignment();
		run(() -> f.getEditor().setEditorMode(EditorMode.NONE));
		// With no editor mode, a plain click on 15 breaks the 0–15 bond in row 0 only; row 1 keeps
		// its bonds.
		press(v, MouseEvent.MOUSE_CLICKED, 15, 0, 0);
		assertEquals(".(((((....))))).", row(structures, 0).substring(0, 16));
		assertEquals("((((((....))))))", row(structures, 1).substring(0, 16));
		press(v, MouseEvent.MOUSE_CLICKED, 0, 0, 0);
		// Clicking 0 and then 15 makes the bond again in row 0.
		press(v, MouseEvent.MOUSE_CLICKED, 15, 0, 0);
		assertEquals("((((((....))))))..", row(structures, 0));
		// A ctrl-click on 14 in row 1 breaks the 1–14 bond in every row.
		press(v, MouseEvent.MOUSE_CLICKED, 14, 1, InputEvent.CTRL_DOWN_MASK);
		assertEquals("(.((((....)))).)..", row(structures, 0));
		assertEquals("(.((((....)))).)..", row(structures, 1));
		// Ctrl-clicks on 1 and then 14 make the bond again in both rows.
		press(v, MouseEvent.MOUSE_CLICKED, 1, 0, InputEvent.CTRL_DOWN_MASK);
		press(v, MouseEvent.MOUSE_CLICKED, 14, 0, InputEvent.CTRL_DOWN_MASK);
		assertEquals("((((((....))))))..", row(structures, 0));
		assertEquals("((((((....))))))..", row(structures, 1));
	}

	@Test
	void searchForPatternsThatMatchEmptyText() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		SequenceStructureAlignmentView v = f.getEditor();
		run(menu("Window", "Search")::doClick);
		JInternalFrame search = edt(() -> find(FourSale.getDesktopManager().getDesktop(), SearchPalette.class, x -> true));
		List<JCheckBox> boxes = all(search, JCheckBox.class);
		List<JTextField> fields = all(search, JTextField.class);
		run(() -> {
			boxes.get(2).setSelected(true);
			// "G*" and "\(*" both match empty text, so every search mode must cope with
			// zero-length matches.
			fields.get(0).setText("G*");
			fields.get(1).setText("\\(*");
			for (int box : new int[] { 1, 1, 0, 0 }) {
				// sequence only, both, structure only, both
				boxes.get(box).doClick();
				button(search, "Search").doClick();
			}
		});
		// After the loop the last search, over both, has selected columns 0–5 of row 1.
		assertTrue(v.getSequenceView().getSelectionModel().isSelected(new Rectangle(0, 1, 6, 1), false));
		run(() -> boxes.get(1).doClick());
		run(() -> button(search, "Search").doClick());
		// One more toggle and search leaves columns 1–2 of row 1 selected.
		assertTrue(v.getSequenceView().getSelectionModel().isSelected(new Rectangle(1, 1, 2, 1), false));
	}

	@Test
	void structureNameListMenu() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		JList<?> names = find(f.getEditor(), SequenceNameList.class, x -> true);
		context(names, 1, "import", "sequences");
		// The imported sequence goes in at row 1 and gets an all-dot structure of its own length.
		choose(write("i.fasta", ">i\nACGU\n"), FastaSequenceImportFilter.class);
		assertEquals("i", f.getAlignment().getSequenceAlignment().getSequence(1).getName());
		assertEquals("....", row(f.getAlignment().getStructureAlignment(), 1));
		File out = new File(dir, "sel.fasta");
		context(names, 0, "export selection", "alignment");
		choose(out, FastaAlignmentExportFilter.class);
		// The exported selection is the imported row alone.
		assertEquals(">i\nACGU\n", Files.readString(out.toPath()));
		context(names, 0, "delete selection");
		// Waiting on the event thread lets the delete run before the count is read.
		edt(() -> null);
		// Deleting the selection takes out the imported row, leaving the two SALN rows.
		assertEquals(2, f.getAlignment().getSequences().size());
		context(names, 0, "delete");
		edt(() -> null);
		// Deleting row 0 leaves s2 first.
		assertEquals("s2", f.getAlignment().getSequenceAlignment().getSequence(0).getName());
	}

	@Test
	void alignmentNameListMenu() throws Exception {
		AlignmentFrame f = openAlignment(ALN);
		JList<?> names = find(f, JList.class, x -> true);
		context(names, 0, "import");
		choose(write("j.fasta", ">j\nACGU\n>k\nAC\n"), FastaSequenceImportFilter.class);
		// Two sequences are imported; k lands at row 1 and is selected.
		assertEquals("k", f.getAlignment().getSequence(1).getName());
		assertTrue(names.isSelectedIndex(1));
		File out = new File(dir, "sel2.fasta");
		context(names, 0, "export selection");
		choose(out, FastaAlignmentExportFilter.class);
		// The export starts with k and then j.
		assertTrue(Files.readString(out.toPath()).startsWith(">k\nAC\n>j\n"));
		context(names, 0, "delete selection");
		edt(() -> null);
		context(names, 0, "delete");
		edt(() -> null);
		// After both deletes, b is the first row.
		assertEquals("b", f.getAlignment().getSequence(0).getName());
	}

	@Test
	void sequenceEditPolicyRefusals() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		SequenceEditPolicy sequence = new SequenceEditPolicy();
		StructureEditPolicy structure = new StructureEditPolicy();
		sequence.setAlignment(f.getAlignment().getSequenceAlignment());
		structure.setAlignment(f.getAlignment().getStructureAlignment());
		// The two policies are linked both ways before any question is asked.
		sequence.setStructureEditPolicy(structure);
		structure.setSequenceEditPolicy(sequence);
		assertFalse(sequence.canInsert('A', new Rectangle(0, 0, 1, 1)));
		assertTrue(sequence.canInsert('-', new Rectangle(0, 0, 1, 1)));
		// A gap column is added past the 18 residue columns of both rows.
		run(() -> f.getAlignment().getSequenceAlignment().insertChar('-', new Rectangle(18, 0, 1, 2)));
		// A column of gaps only can be deleted without asking.
		assertTrue(sequence.canDelete(new Rectangle(18, 0, 1, 2)));
		boolean[] answer = new boolean[2];
		// Deleting a residue asks the user first; the ask blocks until answered, so it runs on its
		// own thread while answer() clicks the dialog.
		Thread t = new Thread(() -> answer[0] = sequence.canDelete(new Rectangle(0, 0, 1, 1)));
		t.start();
		answer("No");
		t.join();
		assertFalse(answer[0]);
		// Column 16 holds C under an unpaired dot in row 0; answering Yes allows the delete.
		t = new Thread(() -> answer[1] = sequence.canDelete(new Rectangle(16, 0, 1, 1), false));
		t.start();
		answer("Yes");
		t.join();
		assertTrue(answer[1]);
	}
}
