/*
 * Stand-in for BioJava's FastaSequenceSAXParser, which no registry serves (README,
 * "Stand-ins"). Reads a FASTA alignment: a line starting with '>' opens a record, its first word
 * is the name and the rest the description; the following lines up to the next '>' are the
 * residues. Blank lines and lines starting with ';' are skipped.
 */
package org.biojava.bio.program.sax;

import java.io.BufferedReader;
import java.io.IOException;

import org.xml.sax.SAXException;

public class FastaSequenceSAXParser extends AlignmentSAXParser {

	public FastaSequenceSAXParser() {
		super("fasta");
	}

	void read(BufferedReader in) throws IOException, SAXException {
		Record record = null;
		String line;
		while ((line = readLine(in)) != null) {
			if (line.startsWith(">")) {
				String[] header = line.substring(1).trim().split("\\s+", 2);
				if (header[0].length() == 0)
					fail("Sequence without name");
				record = add(header[0], header.length > 1 ? header[1] : null);
			} else if (line.trim().length() > 0 && !line.startsWith(";")) {
				if (record == null)
					fail("Text before the first '>'");
				record.residues.append(line);
			}
		}
	}
}
