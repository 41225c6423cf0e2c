/*
 * Reads a Clustal alignment file into a MultipleAlignment by way of FASTA. The whole file is read
 * into one string and parsed by the AlignmentML library. That document is converted to FASTA text,
 * which FastaReader reads back one sequence at a time before the sequences are wrapped in an
 * alignment.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.io.AlignmentImporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.AlignmentML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * An importer for the Clustal alignment format.
 */
public class ClustalImporter extends AlignmentImporter<MultipleAlignment> {
  private AlignmentML alignmentML;

  /**
   * @param file
   * @throws InvalidSequenceException
   * @throws IOException
   */
  public ClustalImporter(final File file) throws IOException, InvalidSequenceException {
    super(file);
    try {
      alignmentML = new AlignmentML();
    } catch (BioDOMException e) {
      throw new IOException();
    }
  }

  @Override
  public MultipleAlignment importAlignment() throws IOException, InvalidSequenceException {
    try {
      BufferedReader br = new BufferedReader(new FileReader(this.file));
      String line = br.readLine();
      StringBuffer content = new StringBuffer();
      // readLine strips line endings, so each line gets a newline back before the text goes to the
      // parser.
      while (line != null) {
        content.append(line + "\n");
        line = br.readLine();
      }
      // Replaces the instance made in the constructor, so each call parses into a new document.
      this.alignmentML = new AlignmentML();
      this.alignmentML.appendClustal(content.toString());
      String fasta = this.alignmentML.toFasta();

      FastaReader reader = new FastaReader(new StringReader(fasta));
      ArrayList<Sequence> seqs = new ArrayList<Sequence>();
      Sequence seq = reader.readSequence();
      while (seq != null) {
        seqs.add(seq);
        seq = reader.readSequence();
      }
      final MultipleAlignment aln = new MultipleAlignment(seqs);
      // The alphabet is set to RNA for every import, whatever symbols the file holds.
      aln.setAlphabet(SequenceAlphabet.RNA);
      return aln;
    } catch (BioDOMException e) {
      // On a BioDOMException the error is printed and shown to the user and null is returned
      // instead of throwing, so callers must check for null.
      e.printStackTrace();
      FourSale.showException(e);
      return null;
    }
  }

}
