package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.sequence.Sequence;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes sequences as FASTA records, the residues on one line.
 */
public class FastaWriter extends BufferedWriter {

  public FastaWriter(Writer out) {
    super(out);
  }

  /**
   * Writes the residues without gaps.
   */
  public void writeSequence(Sequence sequence) throws IOException {
    write(">" + sequence.getName());
    newLine();
    write(sequence.getSequence());
    newLine();
  }

  /**
   * Writes the residues with their gaps.
   */
  public void writeAlignedSequence(Sequence sequence) throws IOException {
    write(">" + sequence.getName());
    newLine();
    write(sequence.getAlignedSequence());
    newLine();
  }
}
