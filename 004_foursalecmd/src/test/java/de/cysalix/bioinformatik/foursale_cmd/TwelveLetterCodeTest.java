/*
 * Tests the 12-letter code in both directions: XFastaSequence turns base and structure pairs into
 * letters, and FastaSequence turns letters back into a base and a structure character. Also tests
 * ParseXFasta.convertToOneline, which rewrites wrapped FASTA records in place as one line each,
 * including when the temp directory lies on another file system.
 */
package de.cysalix.bioinformatik.foursale_cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the 12-letter code and of reading ClustalW's FASTA output.
 */
class TwelveLetterCodeTest {

	@Test
	void encodesBaseAndStructureState() {
		LetterAlphabet12 mapping = new LetterAlphabet12();
		// lower case is read as upper case, T as U, other letters as N; gaps and blanks are dropped from both
		XFastaSequence s = new XFastaSequence(">x", "aC-G tUrN", "((.)) ()");
		// After dropping, seven bases pair with the seven structure characters "((.))()", one
		// letter each.
		assertEquals("ADHLLYZ", s.get12LetterAlphabet(mapping.getCode()));
	}

	@Test
	void decodesToUracilAndKeepsGaps() {
		LetterAlphabet12 mapping = new LetterAlphabet12();
		XFastaSequence s = new FastaSequence(">x", "AR-NIKL-DCQEGHYZX").getXFastaSequence(mapping.getCode());
		assertEquals(">x", s.getHeader());
		// The gaps stay in place in both the sequence and the structure.
		assertEquals("AA-AUUU-CCCGGGNNN", s.getSequence());
		assertEquals("()-.(.)-().().().", s.getStructure());
	}

	@Test
	void convertToOnelineJoinsWrappedRecords(@TempDir Path dir) throws IOException {
		Path f = Files.writeString(dir.resolve("aln.fasta"), ">a\nAR-\nNI\n\n>b\nDC\nQE-\n");
		ParseXFasta.convertToOneline(f.toString());
		// Wrapped lines are joined and the blank line is dropped.
		assertEquals(List.of(">a", "AR-NI", ">b", "DCQE-"), Files.readAllLines(f));

		List<FastaSequence> fs = ParseXFasta.parse(f.toString(), false);
		assertEquals(2, fs.size());
		assertEquals("DCQE-", fs.get(1).getSequence());
	}

	@Test
	void convertToOnelineWithTheTempDirectoryOnAnotherFileSystem(@TempDir Path dir) throws IOException {
		// Skipped where /dev/shm does not exist.
		assumeTrue(Files.isDirectory(Path.of("/dev/shm")));
		Path f = Files.writeString(dir.resolve("aln.fasta"), ">a\nAR-\nNI\n");
		String tmpdir = System.getProperty("java.io.tmpdir");
		// The property is restored in finally, so later tests see the original temp directory.
		System.setProperty("java.io.tmpdir", "/dev/shm");
		try {
			ParseXFasta.convertToOneline(f.toString());
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
		}
		assertEquals(List.of(">a", "AR-NI"), Files.readAllLines(f));
	}
}
