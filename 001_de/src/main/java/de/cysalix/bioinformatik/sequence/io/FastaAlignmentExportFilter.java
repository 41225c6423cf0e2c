/*
 * Offers FASTA in a Swing file chooser for saving alignments and produces exporters for it. accept
 * lists directories and files ending in txt, fas or fasta. getExporter returns an inner exporter
 * that writes the aligned form of each sequence through a FastaWriter.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.AlignmentExporter;
import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for exporting alignments in the FASTA format.
 */
public class FastaAlignmentExportFilter extends FileFilter implements ExportFilter<AlignmentExporter> {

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
    // Accept only TXT, FASTA, FAS files.
    String extension = FileUtils.getExtension(pathname);
    // No extension means null and rejection; equals makes the match exact, so only these three
    // spellings pass.
    if (extension != null) {
      if (extension.equals("txt") || extension.equals("fas") || extension.equals("fasta")) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  private class FastaAlignmentExporter extends AlignmentExporter<MultipleAlignment> {

    private FastaWriter writer;

    /**
     * @param file
     * @throws IOException
     */
    public FastaAlignmentExporter(File file) throws IOException {
      super(file);
      // The FileWriter opens the file here, so it is created or truncated as soon as an exporter
      // is obtained.
      this.writer = new FastaWriter(new FileWriter(file));
    }

    @Override
    public void exportAlignment(MultipleAlignment alignment) throws InvalidSequenceException,
        IOException {
      for (Sequence sequence : alignment) {
        this.writer.writeAlignedSequence(sequence);
      }
      // Closing the writer ends the export, so each exporter serves a single alignment.
      this.writer.close();
    }
  }

  @Override
  public AlignmentExporter getExporter(File file) throws IOException {
    return new FastaAlignmentExporter(file);
  }

  public String getMainExtension() {
    // The default extension is txt even though accept also takes fas and fasta.
    return "txt";
  }
}
