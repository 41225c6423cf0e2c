/*
 * Imports FASTA alignments. Its readAlignment is shared with the AlignmentML and FASTA sequence
 * filters, which feed it a file or converted text. The importer made by getImporter opens the file
 * only when importAlignment runs.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.AlignmentImporter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for importing alignments in the FASTA format.
 */
public class FastaAlignmentImportFilter extends FileFilter implements ImportFilter<AlignmentImporter<MultipleAlignment>> {

  @Override
  public String getDescription() {
    return "FASTA";
  }

  @Override
  public boolean accept(File pathname) {
    // Accept all directories
    if (pathname.isDirectory()) {
      return true;
    }
    String extension = FileUtils.getExtension(pathname);
    return extension != null
        && (extension.equals("txt") || extension.equals("fas") || extension.equals("fsa") || extension.equals("fasta"));
  }

  /**
   * Reads every record of the reader into an RNA alignment; the reader is closed.
   */
  static MultipleAlignment readAlignment(Reader in) throws IOException, InvalidSequenceException {
    // Same-package FastaReader, which wraps the given reader, so closing it closes the FileReader
    // opened in importAlignment too.
    FastaReader reader = new FastaReader(in);
    ArrayList<Sequence> seqs = new ArrayList<Sequence>();
    try {
      // readSequence returns null at the end of input; an InvalidSequenceException ends the loop
      // early, and the finally block still closes the reader.
      for (Sequence seq = reader.readSequence(); seq != null; seq = reader.readSequence()) {
        seqs.add(seq);
      }
    } finally {
      reader.close();
    }
    MultipleAlignment aln = new MultipleAlignment(seqs);
    // The alphabet is set to RNA whatever the letters are; nothing here checks them against it.
    aln.setAlphabet(SequenceAlphabet.RNA);
    return aln;
  }

  @Override
  public AlignmentImporter<MultipleAlignment> getImporter(File file) throws IOException, InvalidSequenceException {
    return new AlignmentImporter<MultipleAlignment>(file) {
      @Override
      public MultipleAlignment importAlignment() throws IOException, InvalidSequenceException {
        // A missing file fails here as FileNotFoundException, an IOException, not when the
        // importer is made.
        return readAlignment(new FileReader(this.file));
      }
    };
  }
}
