/*
 * Offers SequenceML in a Swing file chooser and produces exporters for it. accept lists
 * directories and xml files. The exporter collects appended sequences in an in-memory SequenceML
 * document and writes the XML to the chosen file only when close is called, so close must follow
 * the last appendSequence.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.SequenceExporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.SequenceML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for exporting the SequenceML format.
 */
public class SequenceMLExportFilter extends FileFilter implements ExportFilter<SequenceExporter> {

  @Override
  public String getDescription() {
    return "sequenceML";
  }

  @Override
  public boolean accept(File pathname) {
    // Accept all directories
    if (pathname.isDirectory()) {
      return true;
    }
    // Accept only SequenceML files.
    String extension = FileUtils.getExtension(pathname);
    if (extension != null) {
      if (extension.equals("xml")) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  private class SequenceMLExporter extends SequenceExporter<Sequence> {

    private SequenceML sequenceML;

    /**
     * @param file
     * @throws IOException
     */
    public SequenceMLExporter(File file) throws IOException {
      super(file);
      try {
        // A BioDOMException while creating the document becomes an IOException that carries no
        // cause.
        this.sequenceML = new SequenceML();
      } catch (BioDOMException e) {
        throw new IOException();
      }
    }

    @Override
    public void appendSequence(Sequence sequence) throws IOException, InvalidSequenceException {
      try {
        // Each sequence is passed as one FASTA record, so a sequence named s with residues ACGU
        // becomes >s, a newline, then ACGU; a library failure becomes an InvalidSequenceException.
        this.sequenceML.appendFasta(">" + sequence.getName() + "\n" + sequence.getSequence(), 0);
      } catch (BioDOMException e) {
        throw new InvalidSequenceException();
      }
    }
    
    @Override
    public void close() throws IOException {
      // The file is opened here rather than in the constructor, so nothing is written until close
      // runs.
      BufferedWriter bw = new BufferedWriter(new FileWriter(this.file));
      bw.write(this.sequenceML.toString());
      bw.close();
    }

  }

  @Override
  public SequenceExporter getExporter(File file) throws IOException {
    return new SequenceMLExporter(file);
  }
  

  public String getMainExtension() {
    return "xml";
  }
}
