/*
 * Runs FourSale's one-letter save and open methods through their real file dialogs. FourSale is
 * built once. Each job runs on the event thread while a watcher thread answers the chooser the job
 * opens, and the rows are read back from the frame titled with the file name.
 */
package de.cysalix.bioinformatik.foursale;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The one letter (12-letter) encoded save and open jobs as the menu bar runs them: FourSale's file
 * dialog answered with a format and a file, the decoded rows read back from the frame it opens.
 */
@Timeout(60)
class OneLetterTest {

	@TempDir
	static File dir;

	@BeforeAll
	static void start() {
		String cwd = System.getProperty("user.dir");
		// user.dir points at the temp directory only while FourSale is constructed, then gets its
		// old value back.
		System.setProperty("user.dir", dir.getPath());
		new FourSale();
		System.setProperty("user.dir", cwd);
	}

	/**
	 * Runs the job on the event thread and answers its file dialog.
	 */
	private static void run(Runnable job, String format, File file) throws Exception {
		// Started before the job, since invokeAndWait blocks while the modal chooser is open; it
		// polls every 50 ms and answers only the first showing chooser dialog it finds.
		new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
						JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
						// The filter is set before the file because JFileChooser.setFileFilter
						// drops a selected file the new filter rejects; descriptions must match
						// exactly, case included, or the current filter stays.
						SwingUtilities.invokeLater(() -> {
							for (FileFilter f : chooser.getChoosableFileFilters())
								if (f.getDescription().equals(format))
									chooser.setFileFilter(f);
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						});
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
		SwingUtilities.invokeAndWait(job);
	}

	private static String text(ArrayList<RNASequence> rows) {
		StringBuilder s = new StringBuilder();
		for (RNASequence r : rows)
			s.append(r.getName() + "|" + r.getSequence().getAlignedSequence() + "|" + r.getStructure().getAlignedSequence() + "\n");
		return s.toString();
	}

	private static String opened(File file) {
		// Null when no alignment frame has the file's name as its title.
		for (JInternalFrame f : FourSale.getDesktopManager().getDesktop().getAllFrames())
			if (f instanceof SequenceStructureAlignmentFrame && f.getTitle().equals(file.getName()))
				return text(((SequenceStructureAlignmentFrame) f).getEditor().getSequenceStructureAlignment().getSequences());
		return null;
	}

	private static SequenceStructureAlignment alignment() {
		ArrayList<RNASequence> rows = new ArrayList<RNASequence>();
		rows.add(new RNASequence(new Sequence("a", "GC-AAGCN"), "((-..))."));
		rows.add(new RNASequence(new Sequence("b c", "CG-AAC-A"), "(.-..)-."));
		return new SequenceStructureAlignment(rows);
	}

	@Test
	void alignment12Letter() throws Exception {
		SequenceStructureAlignment ssa = alignment();
		File file = new File(dir, "aln.fasta");
		run(() -> FourSale.saveOneLetterEncodedAlignment(ssa), "FASTA", file);
		// One letter per column, gaps kept; opening the file must restore the rows exactly.
		assertEquals(">a\nED-NNGCX\n>b c\nDH-NNC-N\n", Files.readString(file.toPath()));
		run(FourSale::openOneLetterAlignment, "FASTA", file);
		assertEquals(text(ssa.getSequences()), opened(file));
	}

	@Test
	void sequences12Letter() throws Exception {
		File file = new File(dir, "seqs.xml");
		run(() -> FourSale.saveOneLetterEncodedSequences(alignment().getSequences()), "sequenceML", file);
		run(FourSale::openOneLetterSequences, "SequenceML", file);
		// Saved sequences lose their gaps; on opening, shorter rows are padded at the end with '-'
		// to the longest, so b's six bases gain one.
		assertEquals("a|GCAAGCN|((..)).\nb c|CGAACA-|(...).-\n", opened(file));
	}
}
