package de.cysalix.bioinformatik.foursale.task.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.AlignmentFrame;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.SequenceStructureAlignmentFrame;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.foursale.task.SequenceAlignmentTask;
import de.cysalix.bioinformatik.foursale.task.Task;
import de.cysalix.bioinformatik.foursale.task.TaskManager;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentTask;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The local align tasks started from the align popups of both alignment frames, with Debian's
 * clustalw and the Lara stand-in of stubs/lara; runs under a display (Xvfb).
 */
public class LocalTasksTest {

	static final String[][] ROWS = { { "a", "GGGAAACCCUUAGC", "(((...)))....." }, { "b", "GGGAUACCUUAGCC", "(((..)))......" },
			{ "c", "GGAAACCCUUTGCA", "((...))......." }, { "d", "GCGAAACGNUAGCA", "((.....))....." } };

	static boolean linked;

	@BeforeAll
	public static void startFourSale() throws Exception {
		// the start command runs from the repository root, where matrix/PAM10 lies
		linked = !new File("matrix").exists();
		if (linked) {
			Files.createSymbolicLink(Path.of("matrix"), Path.of("../matrix"));
		}
		FourSale fourSale = new FourSale();
		SwingUtilities.invokeAndWait(() -> {
			fourSale.setSize(800, 600);
			fourSale.setVisible(true);
		});
	}

	@AfterAll
	public static void cleanUp() throws Exception {
		if (linked) {
			Files.delete(Path.of("matrix"));
		}
		// failed runs leave their input and output
		for (File input : new File(".").listFiles((dir, name) -> name.matches("(in|out)put-\\d+\\.fasta"))) {
			input.delete();
		}
	}

	static void useBinaries() {
		FourSale.getProperties().setProperty("clustalw", "/usr/bin/clustalw");
		FourSale.getProperties().setProperty("larafolder", new File("../stubs/lara").getAbsolutePath());
	}

	@Test
	void localClustalW() throws Exception {
		assertRows(sequences(start(plainFrame(), "local ClustalW", true)), false, false);
	}

	@Test
	void localLara() throws Exception {
		assertRows(sequences(start(plainFrame(), "local Lara", false)), false, false);
	}

	@Test
	void localSequenceToStructureLara() throws Exception {
		ArrayList<RNASequence> rows = rnaSequences(start(plainFrame(), "local Lara (including secondary structures)", false));
		assertRows(rows, false, false);
		assertTrue(rows.get(0).getStructure().getSequence().matches("\\.+"));
	}

	@Test
	void localStructuredLara() throws Exception {
		assertRows(rnaSequences(start(structureFrame(), "local Lara", true)), true, false);
	}

	/**
	 * The 12-letter rows ClustalW aligns decode into sequence and structure rows gapped in step, T
	 * as U.
	 */
	@Test
	void localStructuredClustalW() throws Exception {
		assertRows(rnaSequences(start(structureFrame(), "local 4SALE alignment", true)), true, true);
	}

	/**
	 * Each "Sequences" line after ClustalW's "Aligning..." (the blank line between them
	 * included) counts one of the n(n-1)/2 pairs; the last unit is the task's.
	 */
	@Test
	void progressCountsAlignedPairs() throws Exception {
		useBinaries();
		ClustalWAlignment clustal = new ClustalWAlignment(plainRows());
		AtomicInteger highest = new AtomicInteger();
		clustal.getModel().addChangeListener(e -> highest.accumulateAndGet(clustal.getModel().getValue(), Math::max));
		assertEquals(4, clustal.runClustalW().size());
		assertEquals(6, highest.get());
		assertEquals(7, clustal.getModel().getMaximum());
	}

	/**
	 * The stored binary or folder fails: it is removed from the preferences, the message shown and
	 * the task taken off the task manager.
	 */
	@Test
	void failingBinary() throws Exception {
		String[][] cases = { { "clustalw", "/bin/false", "local ClustalW", "Error: ClustalW didn't run properly!" },
				{ "larafolder", "/bin", "local Lara", "Error: Incompatible binary selected!" } };
		for (String[] c : cases) {
			useBinaries();
			FourSale.getProperties().setProperty(c[0], c[1]);
			TaskManager manager = FourSale.getTaskManager();
			int tasks = manager.getTaskCount();
			clickAlign(plainFrame(), c[2], c[0].equals("clustalw"));
			assertEquals(c[3], ((JOptionPane) dialog("Error")).getMessage());
			answer("Error", JOptionPane.OK_OPTION);
			waitFor(() -> manager.getTaskCount() == tasks);
			assertNull(FourSale.getProperties().getProperty(c[0]));
		}
	}

	/**
	 * Lara's output cannot be read: the error is shown and the task taken off the task manager.
	 */
	@Test
	void unreadableLaraOutput() throws Exception {
		Path folder = Files.createTempDirectory("lara");
		Files.writeString(folder.resolve("lara"), "#!/bin/sh\nprintf '>x\\nxyz\\n...\\n' > \"$6\"\n");
		folder.resolve("lara").toFile().setExecutable(true);
		String[] items = { "local Lara", "local Lara (including secondary structures)", "local Lara" };
		for (int i = 0; i < items.length; i++) {
			FourSale.getProperties().setProperty("larafolder", folder.toString());
			TaskManager manager = FourSale.getTaskManager();
			int tasks = manager.getTaskCount();
			clickAlign(i < 2 ? plainFrame() : structureFrame(), items[i], i == 2);
			answer("Error", JOptionPane.OK_OPTION);
			waitFor(() -> manager.getTaskCount() == tasks);
		}
	}

	/**
	 * A ClustalW binary or Lara folder whose path holds a space runs as any other.
	 */
	@Test
	void pathsWithSpaces() throws Exception {
		Path folder = Files.createTempDirectory("local tasks");
		Files.createSymbolicLink(folder.resolve("usr bin"), Path.of("/usr/bin"));
		Files.createSymbolicLink(folder.resolve("stub lara"), Path.of("../stubs/lara").toAbsolutePath());
		FourSale.getProperties().setProperty("clustalw", folder.resolve("usr bin/clustalw").toString());
		FourSale.getProperties().setProperty("larafolder", folder.resolve("stub lara").toString());
		ArrayList<RNASequence> rnaRows = new ArrayList<RNASequence>();
		for (String[] row : ROWS) {
			rnaRows.add(new RNASequence(new Sequence(row[0], row[1]), row[2]));
		}
		assertEquals(4, new ClustalWAlignment(plainRows()).runClustalW().size());
		assertEquals(4, new LocalLaraAlignment(plainRows()).runLara().getSequences().size());
		assertEquals(4, new LocalSequenceToStructureLaraAlignment(plainRows()).runLara().getSequences().size());
		assertEquals(4, new LaraStructuredAlignment(rnaRows).runLara().getSequences().size());
	}

	/**
	 * Without a stored binary the task asks for one: cancelling ends it, a chosen file is stored.
	 */
	@Test
	void asksForTheBinary() throws Exception {
		FourSale.getProperties().remove("clustalw");
		for (File choice : new File[] { null, new File("/usr/bin/clustalw") }) {
			CompletableFuture<LocalClustalW> task = CompletableFuture.supplyAsync(() -> {
				try {
					return new LocalClustalW("asked", plainRows());
				} catch (InvalidTaskException e) {
					return null;
				}
			});
			answer("Message", JOptionPane.OK_OPTION);
			JFileChooser chooser = dialog("Open");
			SwingUtilities.invokeAndWait(() -> {
				if (choice == null) {
					chooser.cancelSelection();
				} else {
					chooser.setSelectedFile(choice);
					chooser.approveSelection();
				}
			});
			assertEquals(choice == null, task.get() == null);
			assertEquals(choice == null ? null : "/usr/bin/clustalw", FourSale.getProperties().getProperty("clustalw"));
		}
	}

	static ArrayList<Sequence> plainRows() {
		ArrayList<Sequence> rows = new ArrayList<Sequence>();
		for (String[] row : ROWS) {
			rows.add(new Sequence(row[0], row[1]));
		}
		return rows;
	}

	public static AlignmentFrame plainFrame() throws Exception {
		return show(new AlignmentFrame("plain", new MultipleAlignment(plainRows())));
	}

	public static SequenceStructureAlignmentFrame structureFrame() throws Exception {
		ArrayList<RNASequence> rows = new ArrayList<RNASequence>();
		for (String[] row : ROWS) {
			rows.add(new RNASequence(new Sequence(row[0], row[1]), row[2]));
		}
		return show(new SequenceStructureAlignmentFrame("structured", new SequenceStructureAlignment(rows)));
	}

	static <F extends FourSaleFrame> F show(F frame) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FourSale.getDesktopManager().addFrame(frame);
			frame.setVisible(true);
		});
		return frame;
	}

	/**
	 * Picks the item from the frame's align popup, keeps the view when asked, and answers the
	 * task's "open it?" with yes.
	 */
	static Task start(FourSaleFrame frame, String item, boolean asksToKeep) throws Exception {
		useBinaries();
		TaskManager manager = FourSale.getTaskManager();
		int tasks = manager.getTaskCount();
		List<String> files = List.of(new File(".").list());
		clickAlign(frame, item, asksToKeep);
		waitFor(() -> manager.getTaskCount() == tasks + 1);
		Task task = manager.getTask(tasks);
		answer("Taks ready", JOptionPane.YES_OPTION);
		waitFor(() -> manager.getTaskCount() == tasks);
		assertEquals(files, List.of(new File(".").list()));
		return task;
	}

	static void clickAlign(FourSaleFrame frame, String item, boolean asksToKeep) throws Exception {
		AbstractButton align = find(frame, c -> c instanceof AbstractButton && "align".equals(((AbstractButton) c).getToolTipText()));
		SwingUtilities.invokeAndWait(align::doClick);
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (MenuElement element : popup.getSubElements()) {
			if (((JMenuItem) element).getText().equals(item)) {
				SwingUtilities.invokeLater(((JMenuItem) element)::doClick);
				if (asksToKeep) {
					answer("Info", JOptionPane.YES_OPTION);
				}
				return;
			}
		}
		fail(item);
	}

	static ArrayList<Sequence> sequences(Task task) {
		return ((SequenceAlignmentTask) task).getAlignment().getSequences();
	}

	static ArrayList<RNASequence> rnaSequences(Task task) {
		return ((SequenceStructureAlignmentTask) task).getAlignment().getSequences();
	}

	/**
	 * Every input row is there under its name, ungapped as given (decoded from the 12-letter code:
	 * T as U), all rows as long as the first, structures gapped in step.
	 */
	public static void assertRows(ArrayList<?> rows, boolean structures, boolean decoded) {
		Map<String, String> found = new TreeMap<String, String>();
		int width = -1;
		for (Object row : rows) {
			Sequence sequence = row instanceof RNASequence ? ((RNASequence) row).getSequence() : (Sequence) row;
			String aligned = sequence.getAlignedSequence();
			width = width < 0 ? aligned.length() : width;
			assertEquals(width, aligned.length());
			found.put(sequence.getName(), sequence.getSequence());
			if (row instanceof RNASequence) {
				String structure = ((RNASequence) row).getStructure().getAlignedSequence();
				assertEquals(aligned.replaceAll("[^-]", "x"), structure.replaceAll("[^-]", "x"));
				if (structures) {
					found.put(sequence.getName() + " structure", structure.replace("-", ""));
				}
			}
		}
		Map<String, String> expected = new TreeMap<String, String>();
		for (String[] row : ROWS) {
			expected.put(row[0], row[1]);
			if (structures) {
				expected.put(row[0] + " structure", row[2]);
			}
		}
		if (decoded) {
			expected.put("c", ROWS[2][1].replace('T', 'U'));
		}
		assertEquals(expected, found);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container container, Predicate<Component> test) {
		for (Component c : container.getComponents()) {
			if (test.test(c)) {
				return (T) c;
			}
			T inner = c instanceof Container ? find((Container) c, test) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/**
	 * @return the content (option pane or file chooser) of the showing dialog with the title
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T dialog(String title) throws Exception {
		Component[] content = new Component[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					content[0] = ((JDialog) w).getContentPane().getComponent(0);
				}
			}
			return content[0] != null;
		});
		return (T) content[0];
	}

	public static void answer(String title, int option) throws Exception {
		JOptionPane pane = dialog(title);
		// answered as soon as it appears, a dialog can lose the answer: the pane resets its value
		// when its "shown" event comes, and one shown off the event thread may not yet wait for it
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		waitFor(() -> !pane.isShowing());
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}
}
