/*
 * Imports single FASTA sequences. getImporter reads every record at once through
 * FastaAlignmentImportFilter.readAlignment; the returned importer iterates the resulting
 * MultipleAlignment as a sequence of Sequence objects.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.foursale.io.SequenceImporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for importing sequences in the FASTA format.
 */
public class FastaSequenceImportFilter extends FileFilter implements ImportFilter<SequenceImporter<Sequence>> {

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
   * Reads the whole file when created, so an invalid record fails here and not while iterating.
   */
  @Override
  public SequenceImporter<Sequence> getImporter(File file) throws IOException, InvalidSequenceException {
    // Reading eagerly means a bad file fails in getImporter, and the file is closed before
    // iteration.
    final Iterable<Sequence> seqs = FastaAlignmentImportFilter.readAlignment(new FileReader(file));
    return new SequenceImporter<Sequence>(file) {
      // Each call gives a new iterator over the same already-read sequences, so the importer can
      // be iterated more than once without rereading.
      public Iterator<Sequence> iterator() {
        return seqs.iterator();
      }
    };
  }
}
