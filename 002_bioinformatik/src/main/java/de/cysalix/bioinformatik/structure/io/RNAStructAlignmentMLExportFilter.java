/*
 * Provides a chooser filter for xml files and an exporter that turns a sequence-structure
 * alignment into one RNAStructAlignmentML document. The exporter creates an empty document when it
 * is built. exportAlignment appends one alignment element, then appends each sequence with its
 * aligned bases and structure. Finally it writes the whole document text to the file in one go,
 * replacing earlier content.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.StructuredAlignmentExporter;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.melvodex.techfak.bibiserv.biodom.RNAStructAlignmentML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public class RNAStructAlignmentMLExportFilter extends FileFilter implements
		ExportFilter<StructuredAlignmentExporter> {

	@Override
	public String getDescription() {
		return "RNAStructAlignmentML";
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;

		String ext = FileUtils.getExtension(file);
		if (ext != null) {
			if (ext.equals("xml"))
				return true;
			else
				return false;
		}

		return false;
	}

	public StructuredAlignmentExporter getExporter(File file)
			throws IOException {
		return new RNAStructAlignmentMLExporter(file);
	}

	class RNAStructAlignmentMLExporter extends StructuredAlignmentExporter {

		private RNAStructAlignmentML rnastructalignmentML;

		/**
		 * A failure while creating the document becomes a bare IOException, so callers handle it
		 * with ordinary file errors.
		 */
		public RNAStructAlignmentMLExporter(File file) throws IOException {
			super(file);
			try {
				rnastructalignmentML = new RNAStructAlignmentML();
			} catch (BioDOMException e) {
				throw new IOException();
			}
		}

		@Override
		public void exportAlignment(SequenceStructureAlignment alignment)
				throws InvalidSequenceException, IOException {

			// The returned ID links every sequence appended below to this alignment element.
			String id = rnastructalignmentML
					.appendEmptyRNAStructureAlignment();
			// IDs are numbered per export call, starting at 0: the first sequence gets "id#0", the
			// second "id#1", and so on.
			int idCounter = 0;

			for (RNASequence seq : alignment.getSequences()) {

				try {
					rnastructalignmentML.appendSequence(
							"id#" + (idCounter++), seq.getName(), null, seq
									.getSequence().getAlignedSequence(), 0, seq
									.getStructure().getAlignedSequence(), id);
				} catch (BioDOMException e) {
					// The first rejected sequence ends the export before the file is opened for
					// writing here.
					throw new InvalidSequenceException();
				}
			}

			// Write XML String to File
			BufferedWriter bw = new BufferedWriter(
					new FileWriter(file));
			bw.write(rnastructalignmentML.toString());
			bw.close();
		}
	}

	public String getMainExtension() {
		return "xml";
	}

}
