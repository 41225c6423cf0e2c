/*
 * Runs each import and export filter directly, without dialogs, on small files in a per-test temp
 * directory. Most tests import a file, export the model and compare text, pinning both directions.
 * Others require malformed input to raise InvalidSequenceException or IOException and failed
 * imports not to keep files open. The save-only formats and CBC matrix writers must give fixed
 * text.
 */
package de.cysalix.bioinformatik.foursale.io;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.io.FastaReader;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.io.AlignmentMLExportFilter;
import de.cysalix.bioinformatik.sequence.io.AlignmentMLImportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaAlignmentExportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaAlignmentImportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaSequenceExportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaSequenceImportFilter;
import de.cysalix.bioinformatik.sequence.io.SequenceMLImportFilter;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.cbc.CBCTableModel;
import de.cysalix.bioinformatik.structure.cbc.io.CBCTableExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredAlignmentExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredAlignmentImportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceImportFilter;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.cysalix.bioinformatik.structure.io.MarnaExportFilter;
import de.cysalix.bioinformatik.structure.io.RNAStructAlignmentMLExportFilter;
import de.cysalix.bioinformatik.structure.io.StructuredFastaReader;
import de.melvodex.techfak.bibiserv.biodom.RNAStructAlignmentML;

import com.sun.management.UnixOperatingSystemMXBean;

import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each file format job as FourSale runs it: file in through the chosen import filter, model out,
 * file back through the export filter.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class FileFormatTest {

	// An instance field, so each test gets its own directory.
	@TempDir
	File dir;

	private File file(String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	private String read(File f) throws IOException {
		return Files.readString(f.toPath());
	}

	@Test
	void fastaAlignment() throws Exception {
		File in = file("in.fasta", ">seq 1\nAC-GU\n>2\nA-CGU\n");
		MultipleAlignment aln = new FastaAlignmentImportFilter().getImporter(in).importAlignment();
		assertEquals("seq 1", aln.getSequence(0).getName());
		File out = new File(dir, "out.fasta");
		new FastaAlignmentExportFilter().getExporter(out).exportAlignment(aln);
		// Export reproduces the input byte for byte.
		assertEquals(read(in), read(out));
		// A separate FastaReader parses the output too.
		assertEquals("A-CGU", new FastaReader(out.getPath()).readAlignment().getSequence(1).getAlignedSequence());
		// Sequence data before the first '>' header is rejected.
		File bad = file("bad.fasta", "ACGU\n>a\nAC\n");
		assertThrows(InvalidSequenceException.class, () -> new FastaAlignmentImportFilter().getImporter(bad).importAlignment());
	}

	@Test
	void alignmentML() throws Exception {
		MultipleAlignment aln = new MultipleAlignment();
		aln.addSequence(new Sequence("first seq", "AC-GU"));
		aln.addSequence(new Sequence("2", "A-CGU"));
		File xml = new File(dir, "aln.xml");
		new AlignmentMLExportFilter().getExporter(xml).exportAlignment(aln);
		MultipleAlignment read = new AlignmentMLImportFilter().getImporter(xml).importAlignment();
		assertEquals("first seq", read.getSequence(0).getName());
		assertEquals("A-CGU", read.getSequence(1).getAlignedSequence());
	}

	@Test
	void fastaSequences() throws Exception {
		// The input starts with a blank line, and record a is split over two lines that the
		// importer joins into ACGU.
		File in = file("in.fas", "\n>a\nACG\nU\n>b\nA-C\n");
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		for (Sequence s : new FastaSequenceImportFilter().getImporter(in))
			seqs.add(s);
		// Padding to the longest row, 4 here, shows in seqs, so the alignment pads the list's own
		// Sequence objects.
		new MultipleAlignment(seqs).makeEqualLength();
		assertEquals("A-C-", seqs.get(1).getAlignedSequence());
		File out = new File(dir, "out.fas");
		SequenceExporter exporter = new FastaSequenceExportFilter().getExporter(out);
		for (Sequence s : seqs)
			exporter.appendSequence(s);
		exporter.close();
		// Sequence export writes residues only: A-C- becomes AC.
		assertEquals(">a\nACGU\n>b\nAC\n", read(out));
	}

	@Test
	void structuredAlignmentAndSequences() throws Exception {
		File in = file("in.txt", ">a\nGC-AAGC\n((-..))\n>b\nCG-AACG\n(.-...)\n");
		SequenceStructureAlignment ssa = new FastaStructuredAlignmentImportFilter().getImporter(in).importAlignment();
		// Positions count gaps: in ((-..)) the bracket at 0 closes at 6.
		assertEquals(6, ssa.getSequences().get(0).getStructure().correspondingBracketPosition(0));
		File out = new File(dir, "out.txt");
		((StructuredAlignmentExporter) new FastaStructuredAlignmentExportFilter().getExporter(out)).exportAlignment(ssa);
		assertEquals(read(in), read(out));

		// Overwrites the same file; unlike the alignment export, it drops gaps from both the
		// sequence and the structure line.
		StructuredSequenceExporter exporter = new FastaStructuredSequenceExportFilter().getExporter(out);
		for (RNASequence s : ssa.getSequences())
			exporter.appendSequence(s);
		exporter.close();
		StructuredFastaReader reader = new StructuredFastaReader(new FileReader(out));
		assertEquals("((..))", reader.readRNASequence().getStructure().getAlignedSequence());
		assertEquals("CGAACG", reader.readRNASequence().getSequence().getAlignedSequence());
		assertNull(reader.readRNASequence());

		// A structure one symbol shorter than its sequence fails the import.
		File bad = file("bad.txt", ">a\nGCAAGC\n((..)\n");
		assertThrows(InvalidSequenceException.class, () -> new FastaStructuredAlignmentImportFilter().getImporter(bad).importAlignment());
	}

	@Test
	void structuredImportOfCutRecordsFailsAndClosesTheFile() throws Exception {
		// Needs a JVM whose OS bean is the com.sun Unix one; elsewhere the cast throws
		// ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++) {
			// Even passes cut the file after a header, and odd ones leave record b without a
			// structure line; every import must fail.
			File cut = file("cut.txt", i % 2 == 0 ? ">a\n" : ">a\nGCAAGC\n((..))\n>b\nGCAAGC\n");
			assertThrows(InvalidSequenceException.class, () -> new FastaStructuredAlignmentImportFilter().getImporter(cut).importAlignment());
		}
		// Twenty failures may add fewer than ten descriptors, so a file left open per failure
		// breaks the bound.
		assertTrue(os.getOpenFileDescriptorCount() < open + 10);
	}

	@Test
	void malformedFilesEndTheImport() throws Exception {
		// FourSale's error dialogs are closed as they open.
		Timer closer = new Timer(100, a -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		closer.start();
		// Record a is valid; b's structure has five symbols for six bases.
		File later = file("later.txt", ">a\nGCAAGC\n((..))\n>b\nGCAAGC\n((..)\n");
		int n = 0;
		for (Object s : new FastaStructuredSequenceImportFilter().getImporter(later))
			if (++n > 2)
				break;
		// The bad record ends the iteration after the first row, with no exception reaching the
		// loop.
		assertEquals(1, n);
		File notXml = file("bad.xml", "<sequenceML");
		// Unterminated XML fails as the importer is built, before any iteration.
		assertThrows(IOException.class, () -> new SequenceMLImportFilter().getImporter(notXml));
		closer.stop();
	}

	@Test
	void structuredAlignmentSaveOnlyFormats() throws Exception {
		ArrayList<RNASequence> rows = new ArrayList<RNASequence>();
		rows.add(new RNASequence(new Sequence("a", "GC-AAGC"), "((-..))"));
		rows.add(new RNASequence(new Sequence("bcd", "CG-AACG"), "(.-...)"));
		SequenceStructureAlignment ssa = new SequenceStructureAlignment(rows);
		File marna = new File(dir, "marna.txt");
		new MarnaExportFilter().getExporter(marna).exportAlignment(ssa);
		// Names are right-aligned to the longest, then a tab; all sequences come first, a blank
		// line, then all structures.
		assertEquals("  a\tGC-AAGC\nbcd\tCG-AACG\n\n  a\t((-..))\nbcd\t(.-...)\n", read(marna));
		File xml = new File(dir, "ssa.xml");
		new RNAStructAlignmentMLExportFilter().getExporter(xml).exportAlignment(ssa);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Parsed back, namespace-aware, into aligned dot-bracket FASTA; only row b is checked, and
		// the full text is the failure message.
		String fasta = new RNAStructAlignmentML(dbf.newDocumentBuilder().parse(xml)).toAlignedDotBracketFasta();
		assertTrue(fasta.contains("\nCG-AACG\n(.-...)\n"), fasta);
	}

	@Test
	void cbcMatrixFormats() throws Exception {
		ArrayList<RNASequence> rows = new ArrayList<RNASequence>();
		rows.add(new RNASequence(new Sequence("a", "GCAAGC"), "((..))"));
		rows.add(new RNASequence(new Sequence("b", "CGAACG"), "((..))"));
		rows.add(new RNASequence(new Sequence("c", "GCAAGC"), "(....)"));
		SequenceStructureAlignment ssa = new SequenceStructureAlignment(rows);
		// Entry (1,0) is a against b: pairs 0-5 and 1-4 read G-C, C-G in a and C-G, G-C in b,
		// which is two compensatory changes; a and c share a sequence, giving 0.
		assertEquals("2", new CBCTableModel(ssa.getCBCMatrix()).getValueAt(1, 0));
		// Format 0 is comma-separated with an empty corner cell, 1 is tab-separated, and 2 is a
		// row count followed by names padded to a fixed width and space-separated counts.
		String[] expected = { ",a,b,c\na,0,2,0\nb,2,0,1\nc,0,1,0\n", "\ta\tb\tc\na\t0\t2\t0\nb\t2\t0\t1\nc\t0\t1\t0\n",
				"3\na          0 2 0\nb          2 0 1\nc          0 1 0\n" };
		for (int format = 0; format < 3; format++) {
			StringWriter out = new StringWriter();
			new CBCTableExportFilter(format).getWriter(out).writeMatrix(ssa.getCBCMatrix());
			assertEquals(expected[format], out.toString());
		}
	}
}
