/*
 * Provides a chooser filter for xml files and an exporter that collects RNA sequences with
 * structures into one in-memory RNAStructML document. Each appendSequence call only adds to that
 * document. The file is written only in close, which outputs the whole document at once, so
 * callers must call close after the last sequence.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.StructuredSequenceExporter;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public class RNAStructMLExportFilter extends FileFilter implements
		ExportFilter<StructuredSequenceExporter> {

	@Override
	public String getDescription() {
		return "RNAStructML";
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
	
	private class RNAStructMLExporter extends StructuredSequenceExporter<RNASequence> {

		private RNAStructML rnastructML;
		
		public RNAStructMLExporter(File file) throws IOException {
			super(file);
			try {
				rnastructML = new RNAStructML();
			} catch (BioDOMException e) {
				throw new IOException();
			}
		}

		@Override
		public void appendSequence(RNASequence sequence) throws IOException, InvalidSequenceException {
			try {
				// Each sequence gets a fresh structure element, and its ID ties the sequence to
				// the structure appended below.
				String structureID = rnastructML.appendEmptyRNAStructure();
				// Stores the plain, ungapped forms, whereas the alignment exporter stores the
				// aligned forms.
				rnastructML.appendSequence(sequence.getSequence().getSequence(), 
						null, sequence.getName(), null, 0, structureID);
				rnastructML.appendStructure(sequence.getStructure().getSequence(), structureID);
			} catch (BioDOMException e) {
				throw new InvalidSequenceException();
			}
		}

		@Override
		public void close() throws IOException {
			// Writes the complete document in one go, replacing whatever the file held before.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(rnastructML.toString());
			bw.close();
		}
		
	}

	public StructuredSequenceExporter getExporter(File file)
			throws IOException {
		return new RNAStructMLExporter(file);
	}

	public String getMainExtension() {
		return "xml";
	}

}
