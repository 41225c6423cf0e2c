/*
 * Writes RNA sequences in a FASTA-style layout of three lines per record: a ">" header with the
 * name, the bases, then the structure string, each in either plain or gapped form. The same class
 * is also a file filter that accepts only plain files ending in txt, fas or fasta.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class FastaStructuredSequenceWriter extends BufferedWriter implements
		RNASequenceWriter {

	public FastaStructuredSequenceWriter(Writer out) {
		super(out);
	}

	/**
	 * Writes the same three-line record as writeRNASequence but uses the aligned forms of both
	 * sequence and structure, so gap characters stay in place.
	 */
	public void writeAlignedRNASequence(RNASequence sequence)
			throws IOException {
		write(">" + sequence.getName());
		newLine();
		write(sequence.getSequence().getAlignedSequence());
		newLine();
		write(sequence.getStructure().getAlignedSequence());
		newLine();
	}

	public void writeRNASequence(RNASequence sequence) throws IOException {
		write(">" + sequence.getName());
		newLine();
		write(sequence.getSequence().getSequence());
		newLine();
		write(sequence.getStructure().getSequence());
		newLine();
	}

	public String getDescription() {
		return "FASTA (with Structure)";
	}

	/**
	 * Directories and files without an extension are rejected. The extension test is
	 * case-sensitive, so "seq.fasta" passes and "seq.FASTA" does not.
	 */
	public boolean accept(File pathname) {
		if (pathname.isDirectory())
			return false;
		String ext = FileUtils.getExtension(pathname);
		if (ext != null) {
			if (ext.equals("txt") || ext.equals("fas") || ext.equals("fasta"))
				return true;
			else
				return false;
		}
		return false;
	}

}
