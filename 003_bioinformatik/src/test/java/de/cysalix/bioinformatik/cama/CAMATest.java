/*
 * Tests that drive CAMA's main window through its menus, file choosers and dialogs, using the Gui
 * helpers, and then check the frame or files that result. start builds and shows a fresh window on
 * the event thread, and stop disposes every window, so each test begins with nothing showing. Most
 * tests go through open: menu, then file chooser, then the type dialog, then OK on the next
 * dialog, then a wait for the selected frame titled with the file name. Gui's click and menu only
 * post the click for later, so every check either waits through find or polls in a sleep loop.
 */
package de.cysalix.bioinformatik.cama;

import static de.cysalix.bioinformatik.cama.Gui.choose;
import static de.cysalix.bioinformatik.cama.Gui.click;
import static de.cysalix.bioinformatik.cama.Gui.find;
import static de.cysalix.bioinformatik.cama.Gui.input;
import static de.cysalix.bioinformatik.cama.Gui.menu;
import static de.cysalix.bioinformatik.cama.Gui.message;
import static de.cysalix.bioinformatik.cama.Gui.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.ca.CADataModel;
import de.cysalix.bioinformatik.ca.ext.plot.CAChartPanel;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CAMA's jobs, run through its menus under Xvfb.
 */
class CAMATest {

	/**
	 * Four RNA sequences of ten columns each. The fifth column holds residues in only two of the
	 * four sequences, the only column with fewer than three, so it is the one that the checks for
	 * nine match columns leave out.
	 */
	static final String FASTA = ">s1\nACGU-ACGUA\n>s2\nACGUUAC-UA\n>s3\nACGA-ACNUA\n>s4\nACGUGACGUA\n";

	/**
	 * A fresh directory for each test; the inputs, the session and the exports are all written
	 * here.
	 */
	@TempDir
	Path dir;

	/**
	 * The main window made in start; tests read its menu fields directly.
	 */
	CAMA cama;

	@BeforeEach
	void start() throws Exception {
		// Built and shown on the event thread, and onEdt waits for it, so the window exists before
		// any menu call. The size leaves room for the internal frames.
		cama = onEdt(() -> {
			CAMA c = new CAMA();
			c.setSize(800, 600);
			c.setVisible(true);
			return c;
		});
	}

	@AfterEach
	void stop() throws Exception {
		// Disposes every window, dialogs and the About frame included, because find searches all
		// showing windows and would otherwise match leftovers from an earlier test.
		onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/**
	 * Writes the text into the temp directory, replacing any earlier file of that name, and
	 * returns it as a File.
	 */
	File file(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	/** Opens the file as an alignment and waits for its frame. */
	CAMAFrame open(File file, String filter, String type) throws Exception {
		// The order matters, since each Gui step waits through find for the dialog that the step
		// before it opened.
		menu(cama, "File", "Open alignment ...");
		choose(file, filter);
		input(type);
		return fisherDialogToFrame(file.getName());
	}

	CAMAFrame fisherDialogToFrame(String title) throws Exception {
		// find waits up to 600 × 50 ms = 30 s. Requiring isSelected picks the newly opened frame
		// rather than an older one with the same title.
		click("OK");
		return find(CAMAFrame.class, f -> f.getTitle().equals(title) && f.isSelected());
	}

	@Test
	void startsWithoutFrame() throws Exception {
		// With no frame open, saving, exporting and toggling labels stay disabled.
		assertFalse(cama.saveItem.isEnabled());
		assertFalse(cama.exportMenu.isEnabled());
		assertFalse(cama.toggleSelectionLabelsItem.isEnabled());
	}

	@Test
	void opensFastaAsRNA() throws Exception {
		CAMAFrame frame = open(file("rna.fasta", FASTA), "Fasta Alignment", "RNA");
		CAMAConfiguration config = frame.getConfiguration();
		// The first data set holds one item per sequence, four here.
		assertEquals(4, config.getDataModel().sizeOfDataSet(CADataModel.FIRST_DATA_SET));
		// nine match columns, four nucleotides each
		assertEquals(36, config.getFisherScores().columns());
		// Items keep the file's order, so index 2 is the third record.
		assertEquals("s3", config.getDataModel().getData(0, 2).getName());
		assertTrue(cama.exportMenu.isEnabled());
	}

	@Test
	void opensClustalAsAminoAcids() throws Exception {
		// The two blocks join into eight columns per sequence. The fourth column has a residue
		// only in m2, which leaves the seven match columns that the check below multiplies by 22.
		File file = file("p.aln", "CLUSTAL W\n\nm1  MKV-LW\nm2  MKVALW\n      *\n\nm1  YY\nm2  YF\n");
		menu(cama, "File", "Open alignment ...");
		choose(file, "Clustal Alignment");
		input("Amino Acid");
		// one thread, exact logarithms
		JComboBox method = find(JComboBox.class, c -> c.getItemAt(0).equals("Use exact method"));
		// This combo is told apart from the method combo by its first item.
		JComboBox threads = find(JComboBox.class, c -> c.getItemAt(0).equals("1"));
		// Both are set on the event thread before OK is clicked, so the computation started by OK
		// uses these choices.
		onEdt(() -> {
			method.setSelectedIndex(0);
			threads.setSelectedIndex(0);
			return null;
		});
		CAMAFrame frame = fisherDialogToFrame("p.aln");
		assertEquals(2, frame.getConfiguration().getDataModel().sizeOfDataSet(0));
		// 22 amino acids, with O and U
		assertEquals(7 * 22, frame.getConfiguration().getFisherScores().columns());
	}

	@Test
	void opensWithCustomAlphabet() throws Exception {
		// Two lines give two symbols, X with trailing text and Y without, which matches the
		// alphabet size of 2 asserted below.
		File alphabet = file("alphabet.txt", "X X-Annotation\nY\n");
		menu(cama, "File", "Open alignment ...");
		// Each of the three columns has residues in at least two of three sequences, so all three
		// count, giving 3 × 2 score columns.
		choose(file("xy.fasta", ">a\nXYX\n>b\nXXY\n>c\nX-Y\n"), "Fasta Alignment");
		input("From File");
		// A null filter matches no filter description in Gui.choose, so the chooser keeps its
		// current filter.
		choose(alphabet, null);
		CAMAFrame frame = fisherDialogToFrame("xy.fasta");
		assertEquals(2, frame.getConfiguration().getAlphabet().size());
		assertEquals(3 * 2, frame.getConfiguration().getFisherScores().columns());
	}

	@Test
	void rejectsUnequalLengths() throws Exception {
		menu(cama, "File", "Open alignment ...");
		// Lengths 3 and 2 differ, so opening stops with an error message and no frame.
		choose(file("bad.fasta", ">a\nACG\n>b\nAC\n"), "Fasta Alignment");
		input("DNA");
		// message waits for the option pane, returns its message and closes it with OK.
		assertEquals("Sequences must have equal lengths.", message());
	}

	@Test
	void savesAndOpensSession() throws Exception {
		// eight sequences: BioJava's cross-product alphabet of the alignment can't be serialized
		CAMAFrame frame = open(file("s.fasta", FASTA + FASTA.replace(">s", ">t")), "Fasta Alignment", "RNA");
		menu(cama, "File", "Save CAMA session ...");
		// The session is saved under the bare name "session"; the poll below expects
		// "session.cama", with the extension added.
		choose(dir.resolve("session").toFile(), null);
		File session = dir.resolve("session.cama").toFile();
		// Saving runs after the posted click, so this polls up to 100 × 50 ms = 5 s for the file.
		for (int i = 0; i < 100 && !session.exists(); i++)
			Thread.sleep(50);
		menu(cama, "File", "Open CAMA session ...");
		choose(session, null);
		// f != frame excludes the original frame, which leaves the frame just loaded.
		CAMAFrame opened = find(CAMAFrame.class, f -> f != frame && f.isSelected());
		CADataModel model = opened.getConfiguration().getDataModel();
		// A different configuration object shows that the data came back from the file and not
		// from the frame already open.
		assertNotSame(frame.getConfiguration(), opened.getConfiguration());
		assertArrayEquals(frame.getConfiguration().getDataModel().getValues(1, 5), model.getValues(1, 5));
		// the site label names the alignment column, mapped again after loading
		String name = model.getData(1, 7).getName();
		assertEquals(frame.getConfiguration().getDataModel().getData(1, 7).getName(), name);
		// The name is passed as the failure message so that a mismatch shows it.
		assertTrue(name.endsWith("), 2"), name);
	}

	@Test
	void exportsPlotAndFisherScores() throws Exception {
		open(file("e.fasta", FASTA), "Fasta Alignment", "RNA");
		// Plot and Fisher Scores sit in a submenu of File; Gui.menu searches nested menus.
		menu(cama, "File", "Plot");
		File svg = dir.resolve("plot.svg").toFile();
		choose(svg, null);
		menu(cama, "File", "Fisher Scores");
		File scores = dir.resolve("scores.txt").toFile();
		choose(scores, null);
		// Waits until both exports are non-empty, up to 5 s.
		for (int i = 0; i < 100 && !(svg.length() > 0 && scores.length() > 0); i++)
			Thread.sleep(50);
		Rectangle size = find(CAChartPanel.class, p -> true).getBounds();
		// The SVG's width attribute must equal the chart panel's width on screen.
		assertTrue(Files.readString(svg.toPath()).matches("(?s).*<svg[^>]* width=\"" + size.width + "\".*"));
		List<String> lines = Files.readAllLines(scores.toPath());
		// One line per sequence, each with 36 tab-separated scores.
		assertEquals(4, lines.size());
		assertEquals(36, lines.get(0).split("\t").length);
	}

	@Test
	void togglesLabelsListsWindowsAndShowsHelp() throws Exception {
		CAMAFrame frame = open(file("w.fasta", FASTA), "Fasta Alignment", "RNA");
		assertFalse(frame.showsSelectedItemLabels());
		menu(cama, "View", "Show/hide selected item labels");
		// The toggle runs after the posted click, so this polls before checking the menu item.
		for (int i = 0; i < 100 && !frame.showsSelectedItemLabels(); i++)
			Thread.sleep(50);
		assertTrue(cama.toggleSelectionLabelsItem.isSelected());
		// The Window menu lists the open frame under its title.
		assertEquals("w.fasta", cama.windowMenu.getItem(0).getText());
		menu(cama, "Help", "Usage");
		assertTrue(find(JEditorPane.class, p -> p.getText().contains("Open alignment")) != null);
		menu(cama, "Help", "About");
		// find throws if no About frame shows within 30 s, and that failure is the check.
		find(JFrame.class, f -> f.getTitle().equals("About"));
	}

	@Test
	void plotToolbarScalesAndLinksSelection() throws Exception {
		CAMAFrame frame = open(file("t.fasta", FASTA), "Fasta Alignment", "RNA");
		CADataModel model = frame.getConfiguration().getDataModel();
		MultipleAlignmentView view = find(MultipleAlignmentView.class, v -> true);
		// This value is read under the default scaling, for comparison after scaling is turned
		// off.
		double scaled = model.getValue(0, 0, 1);
		// The scaling combo is recognised by its first item.
		JComboBox scaling = find(JComboBox.class, c -> c.getItemAt(0) == CADataModel.ScalingOptions.SPECIES);
		onEdt(() -> {
			scaling.setSelectedItem(CADataModel.ScalingOptions.NONE);
			// sequence s3, and u on HMM column 4, the alignment's fourth column
			model.select(0, 2);
			// Data set 1 runs four items per match column, so 4 × 3 + 3 = 15 is the fourth symbol
			// of the column with index 3.
			model.select(1, 4 * 3 + 3);
			return null;
		});
		assertTrue(Math.abs(model.getValue(0, 0, 1)) > Math.abs(scaled));
		assertTrue(view.getSequenceSelectionModel().isSelectedIndex(2));
		// Alignment column 3 across all four rows is selected, and columns 4 to 9 are not.
		assertTrue(view.getSelectionModel().isSelected(new Rectangle(3, 0, 1, 4), false));
		assertTrue(view.getSelectionModel().isDeselected(new Rectangle(4, 0, 6, 4), false));
		onEdt(() -> {
			// Selecting sequences 0 and 1 in the view flows back into the model, giving two
			// selected items in data set 0, while data set 1 keeps its one item.
			view.getSequenceSelectionModel().setSelectionInterval(0, 1);
			return null;
		});
		assertEquals(2, model.getSelectedData(0).length);
		assertEquals(1, model.getSelectedData(1).length);

		CAChartPanel chart = find(CAChartPanel.class, c -> true);
		onEdt(() -> {
			// Zooms the x axis down to a tiny range so that "show all" has something to undo.
			chart.getChart().getXYPlot().getDomainAxis().setRange(0, 1e-6);
			return null;
		});
		click("show all");
		// The click is only posted, so this gives it time to run before the range is read.
		Thread.sleep(200);
		assertTrue(chart.getChart().getXYPlot().getDomainAxis().getRange().getLength() > 1e-6);
	}

	/** cama.Test reads /alignment.fasta and prints the emission matrix of its profile. */
	@Test
	void testMainPrintsEmissions() throws Exception {
		// Test.main reads this fixed path at the file-system root. The test is skipped when the
		// file already exists, so it is never overwritten, or when the root cannot be written.
		File file = new File("/alignment.fasta");
		assumeTrue(!file.exists() && file.getParentFile().canWrite());
		// U is replaced by T in every sequence.
		Files.writeString(file.toPath(), FASTA.replace('U', 'T'));
		// stdout is restored and the file deleted in the finally block, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed));
			de.cysalix.bioinformatik.cama.Test.main(new String[0]);
		} finally {
			System.setOut(out);
			file.delete();
		}
		String[] lines = printed.toString().split("\n");
		// four nucleotides over ten columns, then the number of columns
		assertEquals(10, lines[0].trim().split(" ").length);
		assertEquals("9", lines[4]);
	}
}
