package de.cysalix.bioinformatik.foursale.io;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

/**
 * A generic Exporter class to write out {@link Sequence} objects
 * 
 *
 * @param <S> - a type extending {@link Sequence}
 */
public abstract class SequenceExporter<S extends Sequence> extends Exporter {
	
	protected File file;

	/**
	 * This only stores the file. Sequences are written one per appendSequence() call, and close()
	 * must follow the last one.
	 */
	public SequenceExporter(File file) throws IOException {
		this.file = file;
	}

	/**
	 * Append a sequence object of generic type S to a new line of a file. Repeat for every entry, close
	 * the file by calling close().
	 * @param s - a sequence object of generic type S
	 * @throws IOException
	 * @throws InvalidSequenceException
	 */
	public abstract void appendSequence(S s) throws IOException, InvalidSequenceException;

	/**
	 * Close the file of this object and prepare it to be read or overwritten by other functions except
	 * for appending more sequences.
	 * @throws IOException
	 */
	public abstract void close() throws IOException;
}
