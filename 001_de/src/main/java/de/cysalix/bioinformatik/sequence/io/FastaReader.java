package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads FASTA records: a header line "&gt;name" and the residue lines up to the next header.
 */
public class FastaReader extends BufferedReader {

  /**
   * The header of the next record, already read.
   */
  private String header;

  public FastaReader(Reader in) {
    super(in);
  }

  /**
   * The name is the header line without the "&gt;"; residue lines are joined without white space
   * and may hold letters and gaps '-' only.
   * 
   * @return the next sequence, or null at the end of the input
   * @throws InvalidSequenceException if text precedes the first header or a residue line holds other
   *           characters
   */
  public Sequence readSequence() throws IOException, InvalidSequenceException {
    String line = header;
    while (line == null) {
      line = readLine();
      if (line == null) {
        return null;
      }
      if (line.trim().length() == 0) {
        line = null;
      } else if (!line.startsWith(">")) {
        throw new InvalidSequenceException();
      }
    }
    StringBuilder residues = new StringBuilder();
    header = readLine();
    while (header != null && !header.startsWith(">")) {
      String part = header.replaceAll("\\s", "");
      if (!part.matches("[A-Za-z-]*")) {
        throw new InvalidSequenceException();
      }
      residues.append(part);
      header = readLine();
    }
    return new Sequence(line.substring(1), residues.toString());
  }
}
