/*
 * Offers Clustal alignment files (.aln or .txt) and directories to a file chooser, and hands a
 * chosen file to a new ClustalImporter.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.AlignmentImporter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for importing alignments in the Clustal format.
 */
public class ClustalAlignmentImportFilter extends FileFilter implements ImportFilter<AlignmentImporter<MultipleAlignment>> {

  @Override
  public String getDescription() {
    return "Clustal";
  }

  @Override
  public boolean accept(File pathname) {
    // Accept all directories
    if (pathname.isDirectory()) {
      return true;
    }
    String extension = FileUtils.getExtension(pathname);
    // ".txt" is also accepted by both FASTA filters, so such a file is listed under each, and the
    // chosen filter decides the parser.
    return extension != null && (extension.equals("aln") || extension.equals("txt"));
  }

  @Override
  public AlignmentImporter<MultipleAlignment> getImporter(File file) throws IOException, InvalidSequenceException {
    return new ClustalImporter(file);
  }
}
