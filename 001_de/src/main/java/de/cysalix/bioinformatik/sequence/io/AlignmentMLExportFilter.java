/*
 * Offers the AlignmentML format in a Swing file chooser and produces exporters for it. The chooser
 * calls getDescription and accept to list directories and xml files, and getExporter then returns
 * an inner exporter bound to the chosen file. That exporter turns an alignment into FASTA text,
 * lets the AlignmentML library convert it, and writes the resulting XML to the file in one step.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.AlignmentExporter;
import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.AlignmentML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for exporting the AlignmentML format.
 */
public class AlignmentMLExportFilter extends FileFilter implements ExportFilter<AlignmentExporter> {

  @Override
  public String getDescription() {
    return "alignmentML";
  }

  @Override
  public boolean accept(File pathname) {
    // Accept all directories
    if (pathname.isDirectory()) {
      return true;
    }
    // Accept only AlignmentML files.
    String extension = FileUtils.getExtension(pathname);
    // A file without an extension gets null here and is rejected; the check uses equals, so only
    // the exact string xml passes.
    if (extension != null) {
      if (extension.equals("xml")) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  private class AlignmentMLExporter extends AlignmentExporter<MultipleAlignment> {

    private AlignmentML alignmentML;

    /**
     * @param file
     * @throws IOException
     */
    public AlignmentMLExporter(File file) throws IOException {
      super(file);
      // A BioDOMException while creating the AlignmentML document becomes an IOException that
      // carries no cause.
      try {
        alignmentML = new AlignmentML();
      } catch (BioDOMException e) {
        throw new IOException();
      }
    }

    @Override
    public void exportAlignment(MultipleAlignment alignment) throws InvalidSequenceException,
        IOException {
      // Each sequence adds a header line and its aligned form, so a sequence named a aligned as
      // AC-G adds the two lines >a and AC-G.
      StringBuffer sb = new StringBuffer();
      for (Sequence sequence : alignment) {
        sb.append(">" + sequence.getName() + "\n" + sequence.getAlignedSequence() + "\n");
      }
      try {
        alignmentML.appendFastaAsAlignment(sb.toString(), 0);
      } catch (BioDOMException e) {
        throw new InvalidSequenceException();
      }
      // The file is opened only after the conversion succeeded, so when an
      // InvalidSequenceException is thrown this method has not opened or written the file.
      BufferedWriter bw = new BufferedWriter(new FileWriter(file));
      bw.write(alignmentML.toString());
      bw.close();
    }

  }

  @Override
  public AlignmentExporter getExporter(File file) throws IOException {
    return new AlignmentMLExporter(file);
  }

  public String getMainExtension() {
    return "xml";
  }
}
