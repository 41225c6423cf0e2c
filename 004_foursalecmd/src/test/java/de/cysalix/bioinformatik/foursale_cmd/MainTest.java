/*
 * Tests foursale's Main against an XFASTA input of three records, each a header, a sequence and a
 * dot-bracket structure, aligned by the clustalw binary at a fixed path. Runs expected to finish
 * normally call Main.main in-process and read the output file. The other runs start a child JVM
 * with this test's java binary and classpath and check its exit status. The tests cover the shape
 * of the aligned output, aligners that flood both output streams, the silent 12-letter mode, and
 * the message and status of each failing case.
 */
package de.cysalix.bioinformatik.foursale_cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs foursale on XFASTA input with Debian's clustalw; the paths that end the JVM run in a child JVM.
 */
class MainTest {

	/**
	 * Every run passes this path through -clustalw2, so the tests need clustalw installed there.
	 */
	private static final String CLUSTALW = "/usr/bin/clustalw";

	/**
	 * The sequences have lengths 18, 22 and 16. s3 is lower case and contains T, which the output
	 * check maps to upper case and U.
	 */
	private static final String INPUT = ">s1 first\nGGGAAACUUCGGUUUCCC\n((((((....))))))..\n"
			+ ">s2 second\nGCGAAAGCUUCGGCUUUCGCAA\n(((((((....)))))))....\n"
			+ ">s3 third\nggaaacttcgguuucc\n((((((....))))))\n";

	@TempDir
	Path dir;

	private String write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	@Test
	void alignsSequencesAndStructures() throws IOException {
		String out = dir.resolve("out.xfasta").toString();
		Main.main(new String[] {"-in", write("in.xfasta", INPUT), "-out", out, "-clustalw2", CLUSTALW});

		List<String> lines = Files.readAllLines(Path.of(out));
		// Three records of header, sequence and structure make 9 lines.
		assertEquals(9, lines.size());
		assertEquals(Arrays.asList(">s1 first", ">s2 second", ">s3 third"), Arrays.asList(lines.get(0), lines.get(3), lines.get(6)));
		String[] in = INPUT.split("\n");
		for (int i = 0; i < 9; i += 3) {
			// Every aligned line is 22 columns long, the length of s2, the longest input.
			assertEquals(22, lines.get(i + 1).length());
			assertEquals(22, lines.get(i + 2).length());
			// With the gaps removed, each sequence must equal its input in upper case with T
			// turned into U, and each structure must equal its input unchanged.
			assertEquals(in[i + 1].toUpperCase().replace('T', 'U'), lines.get(i + 1).replace("-", ""));
			assertEquals(in[i + 2], lines.get(i + 2).replace("-", ""));
		}
	}

	@Test
	void alignsWithASpaceInTheTempDirectory() throws Exception {
		// The child JVM's temp directory contains a space.
		Path tmp = Files.createDirectory(dir.resolve("my temp"));
		String out = dir.resolve("out.xfasta").toString();
		assertEquals(0, foursale(tmp.toString(), "-in", write("in.xfasta", INPUT), "-out", out, "-clustalw2", CLUSTALW));
		assertEquals(9, Files.readAllLines(Path.of(out)).size());
	}

	@ParameterizedTest
	@ValueSource(booleans = {false, true})
	void alignsWithAnAlignerThatWritesMuch(boolean quiet) throws Exception {
		// more than a pipe holds on stdout and on stderr, then the alignment
		Path aligner = Files.writeString(dir.resolve("aligner"), "#!/bin/sh\nyes | head -c 200000\nyes | head -c 200000 >&2\nexec " + CLUSTALW + " \"$@\"\n");
		// The script has to be executable to run in place of clustalw.
		assertTrue(aligner.toFile().setExecutable(true));
		String out = dir.resolve("out.xfasta").toString();
		List<String> args = new ArrayList<>(Arrays.asList("-in", write("in.xfasta", INPUT), "-out", out, "-clustalw2", aligner.toString()));
		if (quiet) {
			args.add("-quiet");
		}
		// foursale returns -1 when the child has not ended, so a hang fails here as a wrong status
		// rather than blocking the test.
		assertEquals(0, foursale(dir.toString(), args.toArray(new String[0])));
		assertEquals(9, Files.readAllLines(Path.of(out)).size());
	}

	/** Runs foursale in a child JVM with the given temp directory; -1 if it has not ended within a minute. */
	private int foursale(String tmpdir, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.io.tmpdir=" + tmpdir, "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		// The child's output is discarded, so the child never waits on a full pipe to this test.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		boolean ended = p.waitFor(1, TimeUnit.MINUTES);
		// Kills a child that is still running after the wait; exitValue is read only when the
		// child has ended, because it throws otherwise.
		p.destroyForcibly();
		return ended ? p.exitValue() : -1;
	}

	@Test
	void noretransQuietWritesTwelveLetterCodeSilently() throws IOException {
		String out = dir.resolve("out.txt").toString();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Main.main(new String[] {"-in", write("in.xfasta", INPUT), "-out", out, "-clustalw2", CLUSTALW, "-noretrans", "-quiet"});
		} finally {
			System.setOut(stdout);
		}
		assertEquals("", printed.toString());

		List<String> lines = Files.readAllLines(Path.of(out));
		// Two lines per record, a header and a code line, with no structure line.
		assertEquals(6, lines.size());
		assertEquals(">s2 second", lines.get(2));
		// s2 has no gaps in the alignment, so its code has all 22 letters.
		assertEquals("EDEAAAEQKKQGGCLLLCHQNN", lines.get(3));
	}

	/**
	 * Each row gives the arguments, the expected exit status and a fragment expected in the
	 * output.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"-version | 0 | Foursale v1.3",
		"-h | 0 | java -jar foursale.jar",
		"-help | 0 | 12-letter code: ARN DCQ EGH ILK ILK YZX",
		"-out o -clustalw2 " + CLUSTALW + " | 1 | No input specified",
		"-in in.xfasta -clustalw2 " + CLUSTALW + " | 1 | No output specified",
		"-in missing.xfasta -out o -clustalw2 " + CLUSTALW + " | 1 | Unable to read file (not existent)",
		"-in bad.xfasta -out o -clustalw2 " + CLUSTALW + " | 1 | has different lengths",
		"-in nosequence.xfasta -out o -clustalw2 " + CLUSTALW + " | 1 | Clustal did not produce an alignment",
		"-in in.xfasta -out o -clustalw2 /no/clustalw2 | 1 | ClustalW2 not found",
		"-in in.xfasta -out o -clustalw2 " + CLUSTALW + " -matrix nomatrix -gapopen 7 -gapextend 3 | 1 | -MATRIX=nomatrix -GAPOPEN=7 -GAPEXT=3",
	})
	void endsWithMessageAndStatus(String args, int status, String message) throws Exception {
		write("in.xfasta", INPUT);
		// In the first record the sequence has four letters but the structure has three.
		// nosequence.xfasta ends with a header that has no sequence.
		write("bad.xfasta", ">bad\nACGU\n((.\n>ok\nACG\n(.)\n");
		write("nosequence.xfasta", ">ok\nACG\n(.)\n>last\n");
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		// The arguments are split on spaces, so no single argument can contain one.
		command.addAll(Arrays.asList(args.split(" ")));
		// The child runs in the temp directory, where in.xfasta and o resolve.
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		// no clustalw2 on the child's PATH
		pb.environment().put("PATH", dir.toString());
		Process p = pb.start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String printed = new String(p.getInputStream().readAllBytes());
		assertEquals(status, p.waitFor(), printed);
		assertTrue(printed.contains(message), printed);
		// No failing case may leave an output file behind.
		assertTrue(!new File(dir.toFile(), "o").exists());
	}
}
