/*
 * Stand-in for BioJava's ClustalWAlignmentSAXParser, which no registry serves (README,
 * "Stand-ins"). Reads a Clustal alignment: a first line starting with "CLUSTAL", then blocks of
 * "name residues [count]" lines separated by blank lines; lines starting with a blank (the
 * conservation lines) are skipped. The parts of a name are joined across the blocks.
 */
package org.biojava.bio.program.sax;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class ClustalWAlignmentSAXParser extends AlignmentSAXParser {

	public ClustalWAlignmentSAXParser() {
		super("clustal");
	}

	void read(BufferedReader in) throws IOException, SAXException {
		String line = readLine(in);
		while (line != null && line.trim().length() == 0)
			line = readLine(in);
		if (line == null || !line.startsWith("CLUSTAL"))
			fail("Not a CLUSTAL alignment");

		Map<String, Record> records = new HashMap<String, Record>();
		while ((line = readLine(in)) != null) {
			if (line.trim().length() == 0 || Character.isWhitespace(line.charAt(0)))
				continue;
			String[] tokens = line.trim().split("\\s+");
			if (tokens.length < 2 || tokens.length > 3 || tokens.length == 3
					&& !tokens[2].matches("\\d+"))
				fail("Expected 'name residues [count]'");
			Record record = records.get(tokens[0]);
			if (record == null) {
				record = add(tokens[0], null);
				records.put(tokens[0], record);
			}
			record.residues.append(tokens[1]);
		}
	}
}
