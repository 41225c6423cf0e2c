package de.cysalix.bioinformatik.alignment.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads an alignment from a FASTA file.
 */
public class FastaReader {

	private de.cysalix.bioinformatik.sequence.io.FastaReader reader;

	public FastaReader(String fileName) throws FileNotFoundException {
		reader = new de.cysalix.bioinformatik.sequence.io.FastaReader(new FileReader(fileName));
	}

	/**
	 * Reads all records; the file is closed.
	 * 
	 * @throws IOException also for a record that is no valid sequence
	 */
	public MultipleAlignment readAlignment() throws IOException {
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		try {
			for (Sequence seq = reader.readSequence(); seq != null; seq = reader.readSequence()) {
				seqs.add(seq);
			}
		} catch (InvalidSequenceException e) {
			throw new IOException(e);
		} finally {
			reader.close();
		}
		return new MultipleAlignment(seqs);
	}
}
