/*
 * Provides a chooser filter and exporter that write a sequence-structure alignment as plain text.
 * Every aligned sequence gets its own line, then a blank line follows, then every aligned
 * structure. Each row starts with its name, right-aligned to the longest sequence name, and a tab.
 * getExporter opens the target file at once through a MarnaWriter. exportAlignment writes one
 * alignment and then closes that writer, so one exporter can write only one alignment.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.StructuredAlignmentExporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.filechooser.FileFilter;

public class MarnaExportFilter extends FileFilter implements
		ExportFilter<StructuredAlignmentExporter<SequenceStructureAlignment>> {

	/**
	 * Directories are accepted. Plain files need the extension txt or marna, compared
	 * case-sensitively.
	 */
	@Override
	public boolean accept(File pathname) {
		if (pathname.isDirectory())
			return true;
		String ext = FileUtils.getExtension(pathname);
		if (ext != null) {
			if (ext.equals("txt") || ext.equals("marna"))
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "Marna-like output";
	}

	public StructuredAlignmentExporter<SequenceStructureAlignment> getExporter(
			File file) throws IOException {
		return new MarnaExporter(file);
	}

	private class MarnaExporter extends
			StructuredAlignmentExporter<SequenceStructureAlignment> {

		private MarnaWriter writer;

		/**
		 * FileWriter truncates the file as soon as the exporter is built, before any alignment is
		 * passed in.
		 */
		public MarnaExporter(File file) throws IOException {
			super(file);
			writer = new MarnaWriter(new FileWriter(file));
		}

		@Override
		public void exportAlignment(SequenceStructureAlignment alignment)
				throws InvalidSequenceException, IOException {
			writer.writeSequenceStructureAlignment(alignment);
			writer.close();
		}

	}

	class MarnaWriter extends BufferedWriter implements
			SequenceStructureAlignmentWriter {

		public MarnaWriter(Writer out) {
			super(out);
		}

		public void writeSequenceStructureAlignment(
				SequenceStructureAlignment alignment) throws IOException {
			MultipleAlignment sequences = alignment.getSequenceAlignment();
			MultipleAlignment structures = alignment.getStructureAlignment();
			int maxNameLength = maxNameLength(sequences);
			for (Sequence sequence : sequences) {
				StringBuffer nameBuffer = new StringBuffer();
				String name = sequence.getName();
				// Left-pads the name with spaces up to maxNameLength. For example, sequence names
				// "a" and "seq1" give a width of 4, so "a" is written as "   a".
				for (int i = 0; i < maxNameLength - name.length(); i++) {
					nameBuffer.append(' ');
				}
				nameBuffer.append(name);
				write(nameBuffer.toString());
				write("\t");
				write(sequence.getAlignedSequence());
				newLine();
			}
			newLine();
			// Structure rows reuse the width taken from the sequence names. When a structure name
			// is as long as that width or longer, the loop adds no spaces.
			for (Sequence structure : structures) {
				StringBuffer nameBuffer = new StringBuffer();
				String name = structure.getName();
				for (int i = 0; i < maxNameLength - name.length(); i++) {
					nameBuffer.append(' ');
				}
				nameBuffer.append(name);
				write(nameBuffer.toString());
				write("\t");
				write(structure.getAlignedSequence());
				newLine();
			}
			// Only flushes. Closing the stream is left to MarnaExporter.exportAlignment.
			flush();
		}

		/**
		 * Returns 0 for an alignment with no sequences, which makes the padding loops add nothing.
		 */
		private int maxNameLength(MultipleAlignment alignment) {
			int res = 0;
			for (int i = 0; i < alignment.getSequenceCount(); i++) {
				res = Math.max(res, alignment.getSequence(i).getName()
						.length());
			}
			return res;
		}
	}

	public String getMainExtension() {
		return "txt";
	}

}
