package de.cysalix.bioinformatik.foursale_cmd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;

public class Main {

	// Yay! Home made versioning schema.
	private static String version = "Foursale v1.3";

	/**
	 * Encodes sequence and structure into the 12-letter code, aligns the codes with clustalw2,
	 * then decodes them back. Any failure prints a message and exits with status 1.
	 */
	public static void main(String[] args) { 

			// Commandline options
		ParseCMD cmd = new ParseCMD(args);

		if (!cmd.isQuiet()) {
			System.out.println(System.getProperty("line.separator") + "This is " + version);
		}

		// XFASTA file to parse
		String in = cmd.getInput();
		// Parsed as XFASTA, so every entry is an XFastaSequence; the cast below depends on this.
		List<FastaSequence> xfs = ParseXFasta.parse(in, true);

		File clustalin = new File(System.getProperty("java.io.tmpdir"), RandomStringUtils.randomAlphanumeric(10) + ".tmp");
		// All encoding must finish before the first decode, because decoding removes the T keys
		// from this shared map.
		LetterAlphabet12 mapping = new LetterAlphabet12();
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(clustalin));
			// Transform to 12letterCode and write a Fasta file to
			// System.getProperty("java.io.tmpdir")
			for (FastaSequence sequence : xfs) {  

				bw.write(sequence.getHeader() + System.getProperty("line.separator"));
				bw.write(((XFastaSequence) sequence).get12LetterAlphabet(mapping.getCode()) + System.getProperty("line.separator"));
			}
			bw.close();
		} catch (IOException e) {
			System.out.println("Unable to write to file: " + clustalin.getAbsoluteFile() + System.getProperty("line.separator") + e.getMessage());
			System.exit(1);
		}

		if (!cmd.isQuiet()) {
			System.out.println(System.getProperty("line.separator") + "Step1: Transformation to 12-letter code completed!");
		}

		// This is only a name; clustalw2 creates the file, and its absence below is taken as
		// failure.
		File clustalout = new File(System.getProperty("java.io.tmpdir"), RandomStringUtils.randomAlphanumeric(10) + ".tmp");

		File clustalmat = new File(System.getProperty("java.io.tmpdir"), RandomStringUtils.randomAlphanumeric(10) + ".tmp");
		try {
			// A missing resource yields a null URL, which ends up in the NullPointerException
			// branch.
			URL inputUrl = Main.class.getResource("4SALEPAM50.txt");
			FileUtils.copyURLToFile(inputUrl, clustalmat);		
		} catch (IOException e) {
			System.out.println("Unable to copy clustal matrix to:" + System.getProperty("line.separator") + clustalmat.getAbsoluteFile() + System.getProperty("line.separator") + e.getMessage());
			System.exit(1);
		} catch (NullPointerException e) {
			System.out.println("Unable to copy resource from jar file." + System.getProperty("line.separator") + e.getMessage());
			System.exit(1);
		}


		// call the clustalw2 system command
		// clustalw2 -INFILE=clustalin -OUTFILE=clustalout -OUTPUT=FASTA
		// -OUTORDER=INPUT -ALIGN -MATRIX=matrix
		// -GAPOPEN=gapopen -GAPEXT=gapextend -QUIET

		List<String> clustalcmd = new ArrayList<String>();
		clustalcmd.add(cmd.getClustalw2());

		// Each argument is passed on as it is, so a path in it may contain a space.
		clustalcmd.add("-INFILE=" + clustalin.getAbsoluteFile());

		clustalcmd.add("-OUTFILE=" + clustalout.getAbsoluteFile());

		clustalcmd.add("-OUTPUT=FASTA");

		clustalcmd.add("-OUTORDER=INPUT");

		clustalcmd.add("-ALIGN");
		
		String matrix = cmd.getMatrix();
		// The bundled matrix is copied either way but is used only when -matrix is absent.
		if (matrix == null) {
			matrix = clustalmat.getAbsoluteFile().toString();
		}
		clustalcmd.add("-MATRIX=" + matrix);

		// Gap open costs and gap extension costs from the command line (default: 0)
		clustalcmd.add("-GAPOPEN=" + cmd.getGapopen());
		clustalcmd.add("-GAPEXT=" + cmd.getGapextend());

		clustalcmd.add("-QUIET");

		Process p = null;
		
		if (!cmd.isQuiet()) {
			System.out.println("-------------------------------------------------------------");
		}
		
		try {
			// stderr is discarded, as is stdout in quiet mode; else stdout is printed while the child runs.
			p = new ProcessBuilder(clustalcmd).redirectError(ProcessBuilder.Redirect.DISCARD).redirectOutput(cmd.isQuiet() ? ProcessBuilder.Redirect.DISCARD : ProcessBuilder.Redirect.PIPE).start();
			
			if (!cmd.isQuiet()) {
				BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = "";

				while ((line = b.readLine()) != null) {
					System.out.println(line);
				}
			}
			
			p.waitFor();
			
		} catch (IOException e) {
			System.out.println("Unable to read clustal output:" + System.getProperty("line.separator") + e.getMessage());
			System.exit(1);
		} catch (InterruptedException e) {
			System.out.println("Interrupt received, trying to destroy child processes...");
			try {
				p.destroy();
				// After destroy, wait one second; if the process is still alive, force it and wait
				// another second; then report. This takes at most about two seconds.
				for (int i=0; i<3; i++) {
					if (p.isAlive() && i == 0) {
						Thread.sleep(1000);
					}
					else if (p.isAlive() && i == 1) {
						p.destroyForcibly();
						Thread.sleep(1000);
					}
					else if (p.isAlive() && i == 2) {
						System.out.println("Unable to kill clustalw2 process within 2 seconds.");
						System.out.println("4SALE will exit now!");
					}
				}
			} catch (InterruptedException ex) {
				// Do nothing here, the program exits anyway
			}
			System.exit(1);
		}

		// The exit code is not inspected; only the existence of the output file decides success.
		if (!clustalout.exists()) {
			System.out.println("Clustal did not produce an alignment with parameters:" + System.getProperty("line.separator") 
					+ System.getProperty("line.separator") +  String.join(" ", clustalcmd));
			System.exit(1);
		}

		if (!cmd.isQuiet()) {
			System.out.println("-------------------------------------------------------------");
			System.out.println("Step2: Alignment completed!");
		}
		
		// Write each sequence in one line (ClustalW2 wraps sequences)
		ParseXFasta.convertToOneline(clustalout.getAbsoluteFile().toString());
		
		List<FastaSequence> fs = ParseXFasta.parse(clustalout.getAbsoluteFile().toString(), false);
		
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(cmd.getOutput()));
			// Back-transform 12letterCode and write a X-Fasta to "file"
			
			int cnt = 0;
			// cnt pairs the n-th aligned record with the n-th input record, and assumes the
			// alignment has no more records than the input.
			for (FastaSequence seq : fs) {

				// Decoding happens even with -noretrans, where its result is not used.
				XFastaSequence decodedSeq = seq.getXFastaSequence(mapping.getCode());

				// The output keeps the input order (-OUTORDER=INPUT); if the aligned header
				// is a prefix of the original one, the original header is restored.

				if (cmd.noReTrans()) {
					// Without re-transformation, the aligned 12-letter string is written as it is,
					// with no structure line.
					if (xfs.get(cnt).getHeader().startsWith(seq.getHeader())) {
						bw.write(xfs.get(cnt).getHeader() + System.getProperty("line.separator") + seq.getSequence() +  System.getProperty("line.separator"));
					}
					else {
						// This object/sequence was not in our original input
						bw.write(seq.getHeader() + System.getProperty("line.separator") + seq.getSequence() +  System.getProperty("line.separator"));
					}
				}
				else {

					if (xfs.get(cnt).getHeader().startsWith(seq.getHeader())) { 					
						// Write sequence and structure
						bw.write(xfs.get(cnt).getHeader() + System.getProperty("line.separator") + decodedSeq.getSequence() +  System.getProperty("line.separator") + decodedSeq.getStructure() +  System.getProperty("line.separator"));
					}
					else {
						// This object/sequence was not in our original input
						// Write sequence and structure
						bw.write(decodedSeq.getHeader() + System.getProperty("line.separator") + decodedSeq.getSequence() +  System.getProperty("line.separator") + decodedSeq.getStructure() +  System.getProperty("line.separator"));
					}
				}

				cnt++;
			}
			bw.close();

		} catch (IOException e) {
			System.out.println("Unable to write to file:" + System.getProperty("line.separator") + cmd.getOutput() + System.getProperty("line.separator")+ e.getMessage());
			System.exit(1);
		}

		if (!cmd.isQuiet() && !cmd.noReTrans()) {
			System.out.println("Step3: Re-transformation from 12-letter code completed!");
		}

		// Remove temporary files
		clustalin.delete();
		clustalout.delete();
		clustalmat.delete();

		File clustaldnd = new File(clustalin.getParent(), clustalin.getName().replace(".tmp", ".dnd"));
		if (clustaldnd.exists()) {
			clustaldnd.delete();
		}
		
		if (!cmd.isQuiet()) {
			System.out.println(System.getProperty("line.separator") + "Done!");
		}

	}

	public static String getVersion() {
		return version;
	}

}
