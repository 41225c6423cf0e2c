/*
 * Writes each input with the matching export filter or by hand, then reads it through the import
 * filter for that format, comparing a one-line-per-row text form. The tests cover Clustal block
 * merging, gap loss in SequenceML and in both structured sequence formats, and RNAStructML's
 * truncated and empty files.
 */
package de.cysalix.bioinformatik.foursale.io;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.io.ClustalAlignmentImportFilter;
import de.cysalix.bioinformatik.sequence.io.SequenceMLExportFilter;
import de.cysalix.bioinformatik.sequence.io.SequenceMLImportFilter;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceImportFilter;
import de.cysalix.bioinformatik.structure.io.RNAStructMLExportFilter;
import de.cysalix.bioinformatik.structure.io.RNAStructMLImportFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open jobs whose filters report through FourSale: file in through the import filter as
 * FourSale's open and load methods use it, written first by the matching export filter.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class ImportJobsTest {

	@TempDir
	File dir;

	// Each row becomes name|aligned sequence, plus |aligned structure for RNASequence rows; the
	// raw casts let any iterable importer be read this way.
	private String read(FileFilter filter, File file) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Object o : (Iterable) ((ImportFilter) filter).getImporter(file)) {
			Sequence seq = o instanceof RNASequence ? ((RNASequence) o).getSequence() : (Sequence) o;
			s.append(seq.getName() + "|" + seq.getAlignedSequence());
			if (o instanceof RNASequence)
				s.append("|" + ((RNASequence) o).getStructure().getAlignedSequence());
			s.append("\n");
		}
		return s.toString();
	}

	@Test
	void clustalAlignment() throws Exception {
		File file = new File(dir, "in.aln");
		// Two blocks: each name's pieces are joined in order, while residue counts and
		// conservation lines stay out of the rows.
		Files.writeString(file.toPath(), "CLUSTAL W (1.83) multiple sequence alignment\n\n\n"
				+ "seq1      GCAUC-GA 7\nseq2      GC-UCAGA 7\n          ** ** **\n\nseq1      UU\nseq2      U-\n          * \n");
		MultipleAlignment aln = new ClustalAlignmentImportFilter().getImporter(file).importAlignment();
		assertEquals("seq2", aln.getSequence(1).getName());
		// GCAUC-GA plus UU gives ten columns, gaps kept.
		assertEquals("GCAUC-GAUU", aln.getSequence(0).getAlignedSequence());
		assertEquals("GC-UCAGAU-", aln.getSequence(1).getAlignedSequence());
	}

	@Test
	void sequenceML() throws Exception {
		File file = new File(dir, "seqs.xml");
		SequenceExporter exporter = new SequenceMLExportFilter().getExporter(file);
		exporter.appendSequence(new Sequence("seq one", "AC-GU"));
		exporter.appendSequence(new Sequence("2", "ACG"));
		exporter.close();
		// Gaps are lost: AC-GU comes back as ACGU.
		assertEquals("seq one|ACGU\n2|ACG\n", read(new SequenceMLImportFilter(), file));
	}

	@Test
	void structuredSequences() throws Exception {
		RNASequence[] rows = { new RNASequence(new Sequence("tRNA x", "GC-AAGC"), "((-..))"),
				new RNASequence(new Sequence("b", "CGAACG"), "(....)") };
		String expected = "tRNA x|GCAAGC|((..))\nb|CGAACG|(....)\n";
		FileFilter[][] filters = { { new RNAStructMLExportFilter(), new RNAStructMLImportFilter() },
				{ new FastaStructuredSequenceExportFilter(), new FastaStructuredSequenceImportFilter() } };
		for (FileFilter[] f : filters) {
			// Named after the export filter's description, so each format gets its own file.
			File file = new File(dir, f[0].getDescription());
			StructuredSequenceExporter exporter = (StructuredSequenceExporter) ((ExportFilter) f[0]).getExporter(file);
			for (RNASequence r : rows)
				exporter.appendSequence(r);
			exporter.close();
			// Both formats drop gaps from sequence and structure, so GC-AAGC and ((-..)) return as
			// GCAAGC and ((..)); the description names a failing format.
			assertEquals(expected, read(f[1], file), f[0].getDescription());
		}
	}

	@Test
	void rnaStructMLWithoutSequences() throws Exception {
		File file = new File(dir, "broken.xml");
		Files.writeString(file.toPath(), "<rnastructml");
		// Truncated XML fails as the importer is built.
		assertThrows(IOException.class, () -> new RNAStructMLImportFilter().getImporter(file));
		// a file written with no sequence in it reads back as none
		new RNAStructMLExportFilter().getExporter(file).close();
		assertEquals("", read(new RNAStructMLImportFilter(), file));
	}
}
