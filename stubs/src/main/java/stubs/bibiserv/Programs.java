/*
 * Stand-in for the programs behind the BiBiServ web services (see BiBiServ): ClustalW and DCA run
 * Debian's clustalw, DIALIGN runs Debian's dialign2-2; RNAfold is a base-pair maximisation
 * (Nussinov) and RNAforester gaps sequences and structures together to one length, as no package
 * here does those.
 */
package stubs.bibiserv;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import stubs.Soap;

/**
 * Reads the rows of an input document, computes the result and writes the result document.
 */
class Programs {

	/**
	 * One input row: the sequence element's seqID attribute, name, residues (the element holding
	 * them names the type, e.g. nucleicAcidSequence or aminoAcidSequence) and, in RNAStructML,
	 * the structure of its rnastructure.
	 */
	record Row(String id, String name, String residues, String type, String structure) {
	}

	/**
	 * The rows of a SequenceML or RNAStructML document.
	 */
	static List<Row> rows(Element document) {
		List<Row> rows = new ArrayList<Row>();
		for (Element sequence : Soap.find(document, "sequence")) {
			String name = null, residues = "", type = "";
			for (Element child : Soap.children(sequence)) {
				if (child.getLocalName().equals("name")) {
					name = child.getTextContent();
				} else if (!child.getLocalName().equals("description")) {
					residues = child.getTextContent().trim();
					type = child.getLocalName();
				}
			}
			List<Element> structures = Soap.find((Element)sequence.getParentNode(), "structure");
			rows.add(new Row(sequence.getAttribute("seqID"), name, residues, type,
					structures.isEmpty() ? null : structures.get(0).getTextContent().trim()));
		}
		return rows;
	}

	/**
	 * Computes the result document of a tool for the rows.
	 */
	static String run(String tool, List<Row> rows, List<String> options) throws Exception {
		StringBuilder xml = new StringBuilder();
		if (tool.equals("RNAfold")) {
			xml.append("<rnastructML xmlns=\"" + BiBiServ.HOBIT + "20060201/rnastructML\">");
			for (int i = 0; i < rows.size(); i++) {
				String residues = ungapped(rows.get(i).residues());
				xml.append("<rnastructure id=\"s" + i + "\">" + sequence(rows.get(i), element("nucleicAcidSequence", residues))
						+ element("structure", fold(residues)) + "</rnastructure>");
			}
			return xml.append("</rnastructML>").toString();
		}
		if (tool.equals("RNAforester")) {
			List<String[]> columns = new ArrayList<String[]>();
			int length = 0;
			for (Row row : rows) {
				StringBuilder residues = new StringBuilder(), structure = new StringBuilder();
				for (int i = 0; i < row.residues().length(); i++) {
					if (!isGap(row.residues().charAt(i))) {
						residues.append(row.residues().charAt(i));
						structure.append(row.structure().charAt(i));
					}
				}
				columns.add(new String[]{residues.toString(), structure.toString()});
				length = Math.max(length, residues.length());
			}
			xml.append("<rnastructAlignmentML xmlns=\"" + BiBiServ.HOBIT + "20060201/rnastructAlignmentML\"><rnastructurealignment id=\"a0\">");
			for (int i = 0; i < rows.size(); i++) {
				xml.append(sequence(rows.get(i), element("alignedNucleicAcidSequence", pad(columns.get(i)[0], length))
						+ element("alignedStructure", pad(columns.get(i)[1], length))));
			}
			return xml.append("</rnastructurealignment></rnastructAlignmentML>").toString();
		}
		boolean protein = !rows.isEmpty() && rows.get(0).type().contains("mino");
		// the programs run in the server's folder (relative option paths such as a MATRIX file are
		// read from there) on in.fa of a fresh folder, writing out.fa beside it
		Path folder = Files.createTempDirectory("bibiserv");
		List<String> command = new ArrayList<String>();
		if (tool.equals("DIALIGN")) {
			command.addAll(Arrays.asList("dialign2-2", "-fa", "-fn", folder + "/out", folder + "/in.fa"));
			if (!protein) {
				command.add(1, "-n");
			}
		} else {
			command.addAll(Arrays.asList("clustalw", "-INFILE=" + folder + "/in.fa", "-OUTFILE=" + folder + "/out.fa", "-OUTPUT=FASTA", "-OUTORDER=INPUT"));
			if (protein) {
				command.add("-TYPE=PROTEIN");
			}
			// ClustalW hands its options on as -KEY=VALUE (e.g. GAPOPEN 0); DCA takes none.
			for (int i = 0; tool.equals("ClustalW") && i + 1 < options.size(); i += 2) {
				command.add("-" + options.get(i) + "=" + options.get(i + 1));
			}
		}
		StringBuilder fasta = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			fasta.append(">" + i + "\n" + ungapped(rows.get(i).residues()) + "\n");
		}
		Map<String, String> aligned = execute(command, fasta.toString(), folder);
		String type = protein ? "alignedAminoAcidSequence" : "alignedNucleicAcidSequence";
		xml.append("<alignmentML xmlns=\"" + BiBiServ.HOBIT + "20060201/alignmentML\"><alignment>");
		for (int i = 0; i < rows.size(); i++) {
			xml.append(sequence(rows.get(i), element(type, regap(aligned.get(String.valueOf(i)), ungapped(rows.get(i).residues())))));
		}
		return xml.append("</alignment></alignmentML>").toString();
	}

	/**
	 * A sequence element with the row's seqID and name and the given content.
	 */
	private static String sequence(Row row, String content) {
		return "<sequence" + (row.id().isEmpty() ? "" : " seqID=\"" + Soap.esc(row.id()) + "\"") + ">"
				+ (row.name() == null ? "" : element("name", row.name())) + content + "</sequence>";
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + Soap.esc(text) + "</" + name + ">";
	}

	/**
	 * Runs a program on the rows written to in.fa of the folder, reads the aligned rows from out.fa
	 * by name and deletes the folder.
	 */
	private static Map<String, String> execute(List<String> command, String fasta, Path folder) throws Exception {
		try {
			Files.writeString(folder.resolve("in.fa"), fasta);
			Process process = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(folder.resolve("log").toFile()).start();
			if (process.waitFor() != 0 || !Files.exists(folder.resolve("out.fa"))) {
				throw new IOException(command.get(0) + " failed: " + Files.readString(folder.resolve("log"), StandardCharsets.ISO_8859_1).trim());
			}
			Map<String, String> rows = new HashMap<String, String>();
			String name = null;
			for (String line : Files.readAllLines(folder.resolve("out.fa"))) {
				if (line.startsWith(">")) {
					name = line.substring(1).trim();
					rows.put(name, "");
				} else if (name != null) {
					rows.put(name, rows.get(name) + line.trim());
				}
			}
			return rows;
		} finally {
			for (File file : folder.toFile().listFiles()) {
				file.delete();
			}
			folder.toFile().delete();
		}
	}

	private static boolean isGap(char c) {
		return c == '-' || c == '.';
	}

	private static String ungapped(String residues) {
		return residues.replaceAll("[-.\\s]", "");
	}

	/**
	 * The sent residues laid out along an aligned row (programs change the case of residues).
	 */
	private static String regap(String aligned, String residues) {
		StringBuilder row = new StringBuilder();
		int next = 0;
		for (char c : aligned.toCharArray()) {
			row.append(isGap(c) ? '-' : residues.charAt(next++));
		}
		return row.toString();
	}

	private static String pad(String text, int length) {
		return text + "-".repeat(length - text.length());
	}

	/**
	 * The dot-bracket structure with the most base pairs (A-U, G-C, G-U; at least three unpaired
	 * bases in a hairpin loop).
	 */
	static String fold(String residues) {
		String s = residues.toUpperCase().replace('T', 'U');
		int n = s.length();
		// best[i][j]: most pairs within s[i, j)
		int[][] best = new int[n + 1][n + 1];
		for (int width = 5; width <= n; width++) {
			for (int i = 0, j = width; j <= n; i++, j++) {
				best[i][j] = best[i][j - 1];
				for (int k = i; k < j - 4; k++) {
					if (pairs(s.charAt(k), s.charAt(j - 1))) {
						best[i][j] = Math.max(best[i][j], best[i][k] + 1 + best[k + 1][j - 1]);
					}
				}
			}
		}
		char[] structure = new char[n];
		Arrays.fill(structure, '.');
		List<int[]> stack = new ArrayList<int[]>();
		stack.add(new int[]{0, n});
		while (!stack.isEmpty()) {
			int[] range = stack.remove(stack.size() - 1);
			int i = range[0], j = range[1];
			if (j - i < 5 || best[i][j] == best[i][j - 1]) {
				if (j - i >= 5) {
					stack.add(new int[]{i, j - 1});
				}
				continue;
			}
			for (int k = i; k < j - 4; k++) {
				if (pairs(s.charAt(k), s.charAt(j - 1)) && best[i][j] == best[i][k] + 1 + best[k + 1][j - 1]) {
					structure[k] = '(';
					structure[j - 1] = ')';
					stack.add(new int[]{i, k});
					stack.add(new int[]{k + 1, j - 1});
					break;
				}
			}
		}
		return new String(structure);
	}

	private static boolean pairs(char a, char b) {
		String pair = "" + a + b;
		return pair.equals("AU") || pair.equals("UA") || pair.equals("GC") || pair.equals("CG") || pair.equals("GU") || pair.equals("UG");
	}
}
