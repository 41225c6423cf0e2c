/*
 * Reads the command-line options once, in the constructor, using Apache Commons CLI with the
 * options built by constructGnuOptions, and keeps each value in a field that Main reads through
 * the getters. Help and version requests, and a missing input, output or clustalw2 binary, end the
 * JVM from inside the constructor via System.exit. A constructed object therefore holds an input
 * path, an output path and a clustalw2 path. Unset optional values fall back to false, 0 or null.
 */
package de.cysalix.bioinformatik.foursale_cmd;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ParseCMD {

	/**
	 * Always an absolute filename once the constructor returns.
	 */
	private String clustalw2;
	private String input;
	private String output;
	private boolean quiet;
	private boolean noretrans;
	private int gapopen; 
	private int gapextend; 
	/**
	 * Null means Main copies the bundled score matrix to a temporary file and uses that.
	 */
	private String matrix;


	public ParseCMD(String[] args) {

		// Option names are matched as defined in constructGnuOptions, e.g. -in or -gapopen.
		CommandLineParser cmdParser = new GnuParser();

		// Create the command line options
		Options options = constructGnuOptions();

		// parse the command line arguments
		CommandLine commandLine = null;

		try {
			// Throws ParseException on unknown options or a missing argument; the catch below
			// prints the full help and exits with status 1.
			commandLine = cmdParser.parse(options, args);

			if(commandLine == null)
			{
				// This may never happen!
				printUsage("Unable to parse commandline options", options, System.out);
				System.exit(1);
			}

			// getting help
			if (commandLine.hasOption("help") || commandLine.hasOption("h")) {
				// Help is handled before -in and -out are checked, so -h on its own prints help
				// and exits with status 0 instead of failing on a missing input.
				printHelp(System.getProperty("line.separator") + System.getProperty("line.separator") + "java -jar foursale.jar [-clustalw2 <arg>] [-gapextend <arg>] "
						+ "[-gapopen <arg>] [-h] [-help] [-in <arg>] [-matrix <arg>] [-noretrans] [-out <arg>] " 
						+ "[-quiet] [-version]"
						+ System.getProperty("line.separator"), options, System.out);
				System.exit(0);
			}

			// print Version
			if (commandLine.hasOption("version")) {
				// Also handled before the input check, so -version works without -in or -out.
				System.out.println(Main.getVersion());
				System.exit(0);
			}

			// in 
			if (!commandLine.hasOption("in")) {
				printUsage("No input specified", options, System.out);
				System.exit(1);
			}
			else {
				this.input = commandLine.getOptionValue("in");
			}

			// out
			if (!commandLine.hasOption("out")) {
				printUsage("No output specified", options, System.out);
				System.exit(1);
			}
			else {
				this.output = commandLine.getOptionValue("out");
			}

			// clustalw2 binary
			if (commandLine.hasOption("clustalw2")) {
				// A -clustalw2 path that does not exist does not fail at once; it falls back to
				// the same PATH search used when the option is absent.
				File f = new File(commandLine.getOptionValue("clustalw2"));
				if (f.exists()) {
					// Stored absolute so that a relative path given on the command line still
					// resolves when Main starts the process.
					this.clustalw2 = f.getAbsoluteFile().toString();
				}
				else {
					// Searches each PATH directory and then the working directory, first for
					// clustalw2.exe, then for clustalw2.
					this.clustalw2 = FindClustalOBinary.findClustalW2();
					if (this.clustalw2 == null) {
						printUsage("ClustalW2 not found", options, System.out);
						System.exit(1);
					}
				}
			}
			else {
				this.clustalw2 = FindClustalOBinary.findClustalW2();
				if (this.clustalw2 == null) {
					printUsage("ClustalW2 not found", options, System.out);
					System.exit(1);
				}
			}

			// quiet
			if (commandLine.hasOption("quiet")) {
				this.quiet = true;
			}
			else {
				this.quiet = false;
			}

			// noretrans
			if (commandLine.hasOption("noretrans")) {
				// When set, Main writes the aligned 12-letter sequences under the original headers
				// instead of decoding them back into sequence and structure.
				this.noretrans = true;
			}
			else {
				this.noretrans = false;
			}

			// gap open costs (default: 0)
			if (commandLine.hasOption("gapopen")) {
				// Passed unchanged into clustalw2's -GAPOPEN argument; parseInt accepts negative
				// values such as "-3".
				this.gapopen = Integer.parseInt(commandLine.getOptionValue("gapopen"));
			}
			else {
				this.gapopen = 0;
			}

			// gap extend costs (default: 0)
			if (commandLine.hasOption("gapextend")) {
				this.gapextend = Integer.parseInt(commandLine.getOptionValue("gapextend"));
			}
			else {
				this.gapextend = 0;
			}

			// custom score matrix; null means the bundled matrix is used
			if (commandLine.hasOption("matrix")) {
				// Passed as -MATRIX without an existence check here; clustalw2 itself must read
				// it.
				this.matrix = commandLine.getOptionValue("matrix");
			}
			else {
				this.matrix = null;
			}

		}
		catch(ParseException parseException)  // checked exception
		{
			printHelp(System.getProperty("line.separator") + System.getProperty("line.separator") + "java -jar foursale.jar [-clustalw2 <arg>] [-gapextend <arg>] "
					+ "[-gapopen <arg>] [-h] [-help] [-in <arg>] [-matrix <arg>] [-noretrans] [-out <arg>] " 
					+ "[-quiet] [-version]"
					+ System.getProperty("line.separator"), options, System.out);
			System.exit(1);
		}

	}

	/**
	 * Builds eleven options; those added with true take exactly one argument, the rest are flags.
	 * Both -help and -h exist so either spelling prints help.
	 */
	public static Options constructGnuOptions() {

		final Options gnuOptions = new Options();

		gnuOptions.addOption("in", true, "Fully qualified path including a sequence filename in XFASTA format.");

		gnuOptions.addOption("out", true, "Fully qualified path including a sequence filename for the aligned XFASTA output.");

		gnuOptions.addOption("clustalw2", true, "Fully qualified path including a filename to clustalw2.exe or clustalw2 binary." +
				" If clustalw2 is in your PATH environment variable this option is obsolete.");

		gnuOptions.addOption("version", false, "Print foursale version information.");

		gnuOptions.addOption("quiet", false, "Perform all operations in silent mode and suppress any output to stdout.");

		gnuOptions.addOption("noretrans", false, "Do not retransform 12-letter code.");

		gnuOptions.addOption("help", false, "Print usage information about foursale.");

		gnuOptions.addOption("h", false, "Print usage information about foursale.");

		gnuOptions.addOption("gapopen", true, "Gap-open costs for the alignment (default: 0).");

		gnuOptions.addOption("gapextend", true, "Gap-extend costs for the alignment (default: 0).");

		gnuOptions.addOption("matrix", true, "Scorematrix for the alignment (12-letter code).");

		return gnuOptions;

	}

	/**
	 * The applicationName parameter is printed as the usage prefix; callers here pass an error
	 * message instead. The usage line wraps at 80 columns.
	 */
	public static void printUsage(String applicationName, Options options, OutputStream out) {

		final PrintWriter writer = new PrintWriter(out);
		final HelpFormatter usageFormatter = new HelpFormatter();

		usageFormatter.printUsage(writer, 80, applicationName, options);

		// Closing the writer also closes System.out; each call in this class is followed by
		// System.exit, so nothing is printed after it.
		writer.close();
	}

	/**
	 * Prints at 100 columns, with left and description padding of 5. The header's translation
	 * table mirrors the pairs in LetterAlphabet12, e.g. A with '(' gives A and C with ')' gives C.
	 */
	public static void printHelp(String applicationName, Options options, OutputStream out) {

		final PrintWriter writer = new PrintWriter(out);
		final HelpFormatter usageFormatter = new HelpFormatter();

		usageFormatter.printHelp(writer,
				100,
				applicationName,
				System.getProperty("line.separator") 
				+ System.getProperty("line.separator") 

				+ "Foursale, the command line version of 4SALE, allows you to perform alignments on sequence and secondary structure simultaneously. " 
				+ "Therefore, sequences and structures are transformed into a 12-letter code alphabet (see translation table below). "
				+ "Using a specific 12-letter code scoring matrix, the alignment is performed by using ClustalW2. Afterwards, the 12-letter code "
				+ "alignment is re-transformed to aligned sequences and structures."

				+ System.getProperty("line.separator") 
				+ "--" 

				+ System.getProperty("line.separator") + "Sequences :     AAA CCC GGG TTT UUU NNN"

				+ System.getProperty("line.separator") + "Structures:     (). (). (). (). (). ()." 

				+ System.getProperty("line.separator") + "12-letter code: ARN DCQ EGH ILK ILK YZX"

				+ System.getProperty("line.separator") 
				+ "--"

				+ System.getProperty("line.separator") + "If you use this software, please cite: []" 

				+ System.getProperty("line.separator") + "For updates, please see [http:foursale.example]" + System.getProperty("line.separator") + "." 

				+ System.getProperty("line.separator"), options, 5, 5, 

				System.getProperty("line.separator") + " (c) Example University 2014"

				+ System.getProperty("line.separator") + "For further comments please email Dr. Jane Doe at: contact@foursale.example");
		writer.close();
	}


	public String getClustalw2() {
		return clustalw2;
	}

	public String getInput() {
		return input;
	}

	public String getOutput() {
		return output;
	}
	
	public boolean isQuiet() {
		return quiet;
	}
	
	public boolean noReTrans() {
		return noretrans;
	}

	public int getGapextend() {
		return gapextend;
	}

	public int getGapopen() {
		return gapopen;
	}

	/**
	 * Null unless -matrix was given.
	 */
	public String getMatrix() {
		return matrix;
	}

}
