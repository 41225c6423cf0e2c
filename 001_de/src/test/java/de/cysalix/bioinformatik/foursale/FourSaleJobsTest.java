/*
 * Drives the running FourSale program the way a user would, through its menus, palettes and file
 * choosers, and checks what each job leaves in frames, selections and written files. The Desk
 * helpers start the program once into a temporary folder and do the clicking on the event thread.
 * openAlignment and openStructured write a FASTA text to a new file, open it through the File menu
 * and return the frame that becomes current. save writes through a chosen export filter into a
 * fresh file and returns its text. All tests share one program and desktop, and the shown code
 * closes only one frame, so frames opened earlier stay behind later tests.
 */
package de.cysalix.bioinformatik.foursale;

import static de.cysalix.bioinformatik.foursale.Desk.*;
import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.foursale.task.Task;
import de.cysalix.bioinformatik.sequence.io.FastaAlignmentExportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaAlignmentImportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaSequenceExportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaSequenceImportFilter;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;
import de.cysalix.bioinformatik.structure.cbc.io.CBCTableExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredAlignmentExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredAlignmentImportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceImportFilter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of FourSale's window, menus and palettes, as a user runs them (under Xvfb).
 */
class FourSaleJobsTest {

	/**
	 * Two rows of twelve columns each, with a gap at a different column in each row (column 7 in
	 * a, column 5 in b), so a save must keep each gap where it stands.
	 */
	static final String ALN = ">a\nGGGAAAC-UUCC\n>b\nGGGAA-CCUUCC\n";

	/**
	 * Two eighteen-base rows, each followed by its dot-bracket line; both have six pairs closing a
	 * four-dot loop, so the pairs join columns 0 to 5 with columns 15 down to 10, and columns 16
	 * and 17 are unpaired.
	 */
	static final String SALN = ">s1\nGGGAAACUUCGGUUUCCC\n((((((....))))))..\n>s2\nCGGAAACUUCGGUUUGCC\n((((((....))))))..\n";

	@BeforeAll
	static void start() throws Exception {
		// a damaged colors.xml: FourSale starts with the default colours
		dir = Files.createTempDirectory("foursale").toFile();
		// The preferences folder has to exist before the broken colour file can be written into
		// it.
		new File(dir, "preferences").mkdir();
		// The XML ends inside an entry, so it cannot be read as a whole document.
		write("preferences/colors.xml", "<?xml version=\"1.0\"?><properties><entry key=\"A\">broken");
		// The files are written first so that they are already in place when the program starts.
		Desk.start();
	}

	/**
	 * System.nanoTime in the file name keeps repeated opens in the shared folder from reusing a
	 * file; the cast fails if the current frame is not a plain alignment frame.
	 */
	static AlignmentFrame openAlignment(String text) throws Exception {
		click(menu("File", "open", "alignment"));
		choose(write("a" + System.nanoTime() + ".fasta", text), FastaAlignmentImportFilter.class);
		return (AlignmentFrame) current();
	}

	/**
	 * Same as openAlignment, but with the structured menu item and import filter, so the cast
	 * expects a structured frame.
	 */
	static SequenceStructureAlignmentFrame openStructured(String text) throws Exception {
		click(menu("File", "open", "alignment (including secondary structures)"));
		choose(write("s" + System.nanoTime() + ".xfasta", text), FastaStructuredAlignmentImportFilter.class);
		return (SequenceStructureAlignmentFrame) current();
	}

	/** Saves through the File menu item into a new file and returns what was written. */
	static String save(Class<?> filter, String... item) throws Exception {
		// A fresh name on each call keeps the read-back from seeing an earlier save's text.
		File f = new File(dir, "out" + System.nanoTime());
		click(menu(item));
		choose(f, filter);
		return Files.readString(f.toPath());
	}

	@Test
	void startShowsTheDesktopWithItsPalettesAndSavesThePreferencesOnClose() throws Exception {
		assertTrue(FourSale.getMainWindow().isShowing());
		// Each palette must have an entry in the Window menu; the palette's name doubles as the
		// failure message.
		for (String p : new String[] { "CBC Table", "Search", "Rearrange Sequences", "ITS2Query", "TaskManager" })
			assertNotNull(menu("Window", p), p);
		FourSale.getSequenceColorModel().setColorForChar(Color.RED, 'A');
		// The close handler is called directly on the event thread with a null event; the checks
		// that follow expect it to have written both preference files.
		run(() -> ((FourSale) FourSale.getMainWindow()).windowClosing(null));
		assertTrue(new File(dir, "preferences/4SALE.xml").exists());
		assertTrue(Files.readString(new File(dir, "preferences/colors.xml").toPath()).contains("A"));
		// Restoring the defaults replaces the red set for A, and 0xffcccc is the colour A must
		// have afterwards.
		run(menu("File", "preferences", "restore default colors")::doClick);
		assertEquals(new Color(0xffcccc), FourSale.getSequenceColorModel().getColorForChar('A'));
	}

	@Test
	void openAndSaveAlignmentsAndSequences() throws Exception {
		AlignmentFrame f = openAlignment(ALN);
		assertEquals(2, f.getAlignment().getSequenceCount());
		// Row b's gap must come back at column 5.
		assertTrue(save(FastaAlignmentExportFilter.class, "File", "save", "alignment").contains("GGGAA-CCUUCC"));
		assertTrue(save(FastaSequenceExportFilter.class, "File", "save", "sequences").contains(">a"));
		click(menu("File", "open", "sequences"));
		choose(write("q.fasta", ">x\nACGU\n>y\nAC\n"), FastaSequenceImportFilter.class);
		// Row y holds only two letters but has length 4 in the opened alignment, the length of row
		// x, so the shorter row is padded to the longest one.
		assertEquals(4, ((AlignmentFrame) current()).getAlignment().getSequence(1).length());
		SequenceStructureAlignmentFrame s = openStructured(SALN);
		assertEquals("((((((....))))))..", s.getAlignment().getStructureAlignment().getSequence(0).getAlignedSequence());
		assertTrue(save(FastaStructuredAlignmentExportFilter.class, "File", "save",
				"alignment (including secondary structures)").contains("((((((....))))))"));
		assertTrue(save(FastaStructuredSequenceExportFilter.class, "File", "save",
				"sequences (including secondary structures)").contains("CGGAAACUUCGGUUUGCC"));
		click(menu("File", "open", "sequences (including secondary structures)"));
		choose(write("q.xfasta", ">x\nACGU\n(..)\n"), FastaStructuredSequenceImportFilter.class);
		// The file holds one sequence with its structure, so the frame has one row.
		assertEquals(1, ((SequenceStructureAlignmentFrame) current()).getAlignment().getSequences().size());
	}

	@Test
	void cbcMatrixExportAndTablePalette() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		// The matrix starts with the row count, 2, and s1's row reads 0 against itself and 1
		// against s2. Only one pair changes on both sides: columns 0 and 15 are G-C in s1 and C-G
		// in s2. The other five pairs are the same in both rows.
		assertTrue(save(CBCTableExportFilter.class, "File", "export", "cbc matrix").startsWith("2\ns1         0 1"));
		click(menu("Window", "CBC Table"));
		// The table is found on the event thread as the first showing JTable on the desktop.
		JTable t = edt(() -> find(FourSale.getDesktopManager().getDesktop(), JTable.class, x -> x.isShowing()));
		assertNotNull(t);
		// Selecting cell (0, 1), s1 against s2, must mark the changed pair: columns 0 and 15 over
		// both rows, and row 1 in the sequence list.
		run(() -> t.changeSelection(0, 1, false, false));
		assertTrue(f.getEditor().getSelectionModel().isSelected(new Rectangle(0, 0, 1, 2), false));
		assertTrue(f.getEditor().getSelectionModel().isSelected(new Rectangle(15, 0, 1, 2), false));
		assertTrue(f.getEditor().getSequenceSelectionModel().isSelectedIndex(1));
	}

	@Test
	void switchingFramesSwapsTheEditAndSequenceMenus() throws Exception {
		AlignmentFrame a = openAlignment(ALN);
		SequenceStructureAlignmentFrame s = openStructured(SALN);
		// The structured frame was opened last and is current, so its export item is on.
		assertTrue(menu("File", "export", "cbc matrix").isEnabled());
		// Menu 1 of the bar must be the Edit menu of whichever frame is selected.
		assertSame(s.editMenu(), edt(() -> FourSale.getMainWindow().getJMenuBar().getMenu(1)));
		run(() -> a.toFront());
		// setSelected makes a the selected internal frame; its checked exception is wrapped so
		// that the lambda can throw it.
		run(() -> {
			try {
				a.setSelected(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertSame(a.editMenu(), edt(() -> FourSale.getMainWindow().getJMenuBar().getMenu(1)));
		assertFalse(menu("File", "export", "cbc matrix").isEnabled());
		// The Window menu lists each frame by its title, and clicking that item turns the frame
		// into an icon and back.
		JMenuItem item = menu("Window", a.getTitle());
		run(item::doClick);
		assertTrue(a.isIcon());
		run(item::doClick);
		assertFalse(a.isIcon());
		// closing the current frame makes the one behind it current, with its menus
		run(a::doDefaultCloseAction);
		assertTrue(s.isSelected());
		assertSame(s.editMenu(), edt(() -> FourSale.getMainWindow().getJMenuBar().getMenu(1)));
		assertTrue(menu("File", "export", "cbc matrix").isEnabled());
	}

	@Test
	void undoAndRedoOfGapEditsInBothFrames() throws Exception {
		for (int i = 0; i < 2; i++) {
			// The first pass uses a plain alignment and the second the sequence rows of a
			// structured one, so the undo items are checked for both kinds of frame.
			FourSaleFrame f = i == 0 ? openAlignment(ALN) : openStructured(SALN);
			MultipleAlignment aln = f instanceof AlignmentFrame ? ((AlignmentFrame) f).getAlignment()
					: ((SequenceStructureAlignmentFrame) f).getAlignment().getSequenceAlignment();
			String before = aln.getSequence(0).getAlignedSequence();
			// The one-cell rectangle puts a gap at column 2 of row 0 only, which moves that row's
			// later letters one column to the right.
			run(() -> aln.insertChar('-', new Rectangle(2, 0, 1, 1)));
			assertNotEquals(before, aln.getSequence(0).getAlignedSequence());
			assertTrue(menu("Edit", "undo (gap based operations only)").isEnabled());
			run(menu("Edit", "undo (gap based operations only)")::doClick);
			// Only the start of the row is compared, because undo may leave extra columns at its
			// end; the row text is the failure message.
			assertTrue(aln.getSequence(0).getAlignedSequence().startsWith(before), aln.getSequence(0).getAlignedSequence());
			run(menu("Edit", "redo (gap based operations only)")::doClick);
			// Redo must put the gap back at column 2.
			assertEquals('-', aln.getSequence(0).charAt(2));
		}
	}

	@Test
	void hideAndShowSelectedSequences() throws Exception {
		for (int i = 0; i < 2; i++) {
			FourSaleFrame f = i == 0 ? openAlignment(ALN) : openStructured(SALN);
			// A structured frame has two views, one for sequences and one for structures, and both
			// must hide the row.
			MultipleAlignmentView[] views = f instanceof AlignmentFrame ? new MultipleAlignmentView[] { ((AlignmentFrame) f).getEditor() }
					: new MultipleAlignmentView[] { ((SequenceStructureAlignmentFrame) f).getEditor().getSequenceView(),
							((SequenceStructureAlignmentFrame) f).getEditor().getStructureView() };
			// Row 0 is chosen through the first view's sequence selection, and the menu item acts
			// on that selection.
			run(() -> views[0].getSequenceSelectionModel().setSelectionInterval(0, 0));
			run(menu("Sequence", "hide selected sequences")::doClick);
			// each name stays beside its own row; the hidden row is not drawn
			for (JList<?> names : edt(() -> all(f, JList.class)))
				for (MultipleAlignmentView v : views)
					for (int row = 0; row < 2; row++)
						assertEquals(row, v.yToSequence(names.getCellBounds(row, row).y + 1));
			for (MultipleAlignmentView v : views)
				assertEquals(Color.WHITE.getRGB(), paintedAt(v, 5, 5));
			run(menu("Sequence", "show selected sequences")::doClick);
			for (MultipleAlignmentView v : views)
				assertNotEquals(Color.WHITE.getRGB(), paintedAt(v, 5, 5));
		}
	}

	/** The colour of the pixel that the view paints at the point. */
	static int paintedAt(JComponent view, int x, int y) throws Exception {
		// Paints the view into an off-screen RGB image of its own size on the event thread and
		// reads one pixel. A view with zero width or height makes the BufferedImage constructor
		// throw, and a point outside the view makes getRGB throw.
		return edt(() -> {
			BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setClip(0, 0, view.getWidth(), view.getHeight());
			view.paint(g);
			return image.getRGB(x, y);
		});
	}

	@Test
	void aboutSearchAndRearrangePalettes() throws Exception {
		run(menu("Help", "about")::doClick);
		// The About frame is recognised by its simple class name.
		assertTrue(edt(() -> find(FourSale.getDesktopManager().getDesktop(), JInternalFrame.class,
				x -> x.isShowing() && x.getClass().getSimpleName().equals("About"))) != null);
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		SequenceStructureAlignmentView v = f.getEditor();
		run(menu("Window", "Search")::doClick);
		JInternalFrame search = edt(() -> find(FourSale.getDesktopManager().getDesktop(), SearchPalette.class, x -> true));
		run(() -> {
			// The first text field gets the sequence motif; the second is found by being still
			// empty and gets the structure motif, so the order of these two lookups matters.
			find(search, JTextField.class, x -> true).setText("cuu");
			find(search, JTextField.class, x -> x.getText().isEmpty()).setText("..");
			button(search, "Search").doClick();
		});
		// In s1, cuu first occurs at columns 6 to 8 (C at 6, U at 7 and 8), where s1's structure
		// has dots, so both views must select those three columns.
		assertTrue(v.getSelectionModel().isSelected(new Rectangle(6, 0, 3, 1), false));
		assertTrue(v.getStructureView().getSelectionModel().isSelected(new Rectangle(6, 1, 3, 1), false));
		run(menu("Window", "Rearrange Sequences")::doClick);
		JInternalFrame rearrange = edt(() -> find(FourSale.getDesktopManager().getDesktop(),
				RearrangeSequencesPalette.class, x -> true));
		run(() -> {
			// Selecting s2 and moving it up must swap the rows in both the sequence and the
			// structure alignment, and the selection must follow s2 to row 0.
			v.getSequenceSelectionModel().setSelectionInterval(1, 1);
			button(rearrange, "moveUp").doClick();
		});
		assertEquals("s2", f.getAlignment().getSequenceAlignment().getSequence(0).getName());
		assertEquals("s2", f.getAlignment().getStructureAlignment().getSequence(0).getName());
		assertTrue(v.getSequenceSelectionModel().isSelectedIndex(0));
	}

	@Test
	void taskManagerShowsALocalClustalWTaskAndOpensItsResult() throws Exception {
		// The local ClustalW choice runs the program at this path.
		FourSale.getProperties().setProperty("clustalw", "/usr/bin/clustalw");
		AlignmentFrame f = openAlignment(ALN);
		run(menu("Window", "TaskManager")::doClick);
		run(button(f, "align")::doClick);
		click(shown("local ClustalW"));
		answer("Yes");
		// One task is listed while the alignment runs; after its result has been opened, the
		// manager lists none.
		assertEquals(1, FourSale.getTaskManager().getTaskCount());
		Task task = FourSale.getTaskManager().getTask(0);
		assertTrue(task.getName().startsWith("ClustalW - "));
		// the open palette shows the task's row and, when it is finished, its "open" button
		waitFor(() -> task.getPanel().getHeight() > 0);
		answer("No");
		waitFor(() -> button(task.getPanel(), "open").isShowing() && button(task.getPanel(), "open").getHeight() > 0);
		run(button(task.getPanel(), "open")::doClick);
		waitFor(() -> FourSale.getDesktopManager().getDesktop().getSelectedFrame().getTitle().equals("Task"));
		// The result frame keeps the row name a from the input.
		assertEquals("a", ((AlignmentFrame) current()).getAlignment().getSequence(0).getName());
		assertEquals(0, FourSale.getTaskManager().getTaskCount());
	}

	@Test
	void alignmentInspectorSelectsAHelixAndCropsByTheConsensus() throws Exception {
		SequenceStructureAlignmentFrame f = openStructured(SALN);
		// The consensus tree is expanded at its root, and every helix node in it is selected; SALN
		// has one helix, so columns 0 to 5 of both structure rows become selected.
		JTree consensus = edt(() -> find(f, JTree.class, x -> true));
		run(() -> {
			consensus.expandRow(0);
			for (int i = 0; i < consensus.getRowCount(); i++)
				if (consensus.getPathForRow(i).getLastPathComponent() instanceof SecondaryStructure.HelicalElement)
					consensus.setSelectionRow(i);
		});
		assertTrue(f.getEditor().getStructureView().getSelectionModel().isSelected(new Rectangle(0, 0, 6, 2), false));
		run(button(f, "cropped alignment masked by consensus structure")::doClick);
		assertEquals("Cropped Alignment", current().getTitle());
		// The crop keeps only the columns that are paired in the consensus: 0 to 5 (GGGAAA) and 10
		// to 15 (GGUUUC) of s1, giving GGGAAAGGUUUC.
		assertEquals("GGGAAAGGUUUC", ((AlignmentFrame) current()).getAlignment().getSequence(0).getAlignedSequence());
	}
}
