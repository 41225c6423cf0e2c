/*
 * Offers FASTA in a Swing file chooser for saving single sequences and produces streaming
 * exporters for it. The exporter opens a FastaWriter on the chosen file when it is created, writes
 * each appended sequence straight away, and finishes when close is called.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.SequenceExporter;
import de.cysalix.bioinformatik.sequence.Sequence;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for fasta files.
 */
public class FastaSequenceExportFilter extends FileFilter implements ExportFilter<SequenceExporter> {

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
    if (extension != null) {
      if (extension.equals("txt") || extension.equals("fas") || extension.equals("fasta")) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  private class FastaExporter extends SequenceExporter {
    private FastaWriter writer;

    /**
     * @param file
     * @throws IOException
     */
    public FastaExporter(File file) throws IOException {
      super(file);
      // Opening here creates or truncates the file before any sequence is appended.
      this.writer = new FastaWriter(new FileWriter(file));
    }

    @Override
    public void appendSequence(Sequence sequence) throws IOException {
      // Uses writeSequence, not the aligned form that the alignment exporter writes.
      this.writer.writeSequence(sequence);
    }
    
    @Override
    public void close() throws IOException {
      // Call this after the last appendSequence; it closes the FastaWriter and with it the file.
      this.writer.close();
    }

  }

  @Override
  public SequenceExporter getExporter(File file) throws IOException {
    return new FastaExporter(file);
  }

  public String getMainExtension() {
    return "txt";
  }
}
