/*
 * Tests AlignmentReader on small DNA texts written to a temporary file and read with FASTA and
 * ClustalW SAX parsers. The checks cover that labels keep their file order, that split sequence
 * lines and Clustal blocks are joined, and which exception each kind of bad input raises.
 */
package de.cysalix.bioinformatik.ca.ext.alignment.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.biojava.bio.BioException;
import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.program.sax.ClustalWAlignmentSAXParser;
import org.biojava.bio.program.sax.FastaSequenceSAXParser;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class AlignmentReaderTest {

	/**
	 * JUnit gives each test a new directory.
	 */
	@TempDir
	Path dir;

	/** Reads text as a DNA alignment with the parser. */
	public static AlignmentReader reader(Path dir, String text, XMLReader parser) throws Exception {
		File file = Files.writeString(dir.resolve("aln"), text).toFile();
		return new AlignmentReader(file, DNATools.getDNA(), parser);
	}

	@Test
	void readsFastaInFileOrder() throws Exception {
		AlignmentReader reader = reader(dir,
				"; comment\n>zeta first one\nAC-\r\nGT\n\n>alpha\nacgga\n", new FastaSequenceSAXParser());
		Alignment alignment = reader.readAlignment();
		assertEquals(Arrays.asList("zeta", "alpha"), alignment.getLabels());
		assertEquals("ac-gt", alignment.symbolListForLabel("zeta").seqString());
		assertEquals("alpha", reader.getSequenceOrder()[1].getName());
		// Sequences in the order array carry the DNA alphabet given to the reader.
		assertEquals(DNATools.getDNA(), reader.getSequenceOrder()[1].getAlphabet());
	}

	@Test
	void joinsClustalBlocks() throws Exception {
		// There are two blocks. The counts at the line ends and the consensus line are not part of
		// the sequences, labels keep first-block order s2, s1, and s1 is ACTG joined with TA.
		AlignmentReader reader = reader(dir, "CLUSTAL W (1.83) multiple sequence alignment\n\n"
				+ "s2      AC-G 3\ns1      ACTG 4\n        ** *\n\ns2      TT 5\ns1      TA 6\n",
				new ClustalWAlignmentSAXParser());
		Alignment alignment = reader.readAlignment();
		assertEquals(Arrays.asList("s2", "s1"), alignment.getLabels());
		assertEquals("actgta", alignment.symbolListForLabel("s1").seqString());
	}

	@Test
	void rejectsBadInput() throws Exception {
		// CAMA tells "Sequences must have equal lengths." by this message
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> reader(
				dir, ">a\nACG\n>b\nAC\n", new FastaSequenceSAXParser()).readAlignment());
		assertTrue(e.getMessage().startsWith("All SymbolLists must be the same length"));
		// The label a appears twice.
		assertThrows(BioException.class, () -> reader(dir, ">a\nACG\n>a\nACG\n",
				new FastaSequenceSAXParser()).readAlignment());
		// J is not a DNA symbol.
		assertThrows(IllegalSymbolException.class, () -> reader(dir, ">a\nAJG\n",
				new FastaSequenceSAXParser()).readAlignment());
		// Residues come before any FASTA header.
		assertThrows(SAXParseException.class, () -> reader(dir, "ACG\n>a\nACG\n",
				new FastaSequenceSAXParser()).readAlignment());
		// FASTA text handed to the ClustalW parser.
		assertThrows(SAXParseException.class, () -> reader(dir, ">a\nACG\n",
				new ClustalWAlignmentSAXParser()).readAlignment());
		// The block line ends in x instead of a residue count.
		assertThrows(SAXParseException.class, () -> reader(dir, "CLUSTAL\n\na ACG x\n",
				new ClustalWAlignmentSAXParser()).readAlignment());
	}
}
