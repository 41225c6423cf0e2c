/*
 * Imports an AlignmentML XML file as a MultipleAlignment. accept offers directories and .xml files
 * to a file chooser. getImporter only wraps the file; importAlignment does the work. It parses the
 * file into a namespace-aware DOM, wraps it in AlignmentML, turns that into FASTA text and reads
 * the text with FastaAlignmentImportFilter.readAlignment. Parser and BioDOM failures reach the
 * caller as IOException.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.AlignmentImporter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.AlignmentML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A filter for importing the AlignmentML format.
 */
public class AlignmentMLImportFilter extends FileFilter implements ImportFilter<AlignmentImporter<MultipleAlignment>> {

  @Override
  public String getDescription() {
    return "AlignmentML";
  }

  @Override
  public boolean accept(File pathname) {
    // Accept all directories
    if (pathname.isDirectory()) {
      return true;
    }
    // getExtension gives null for a name without a dot, a name ending in a dot, or one whose only
    // dot comes first (".xml" has i = 0), so such files are rejected; the result is lower case, so
    // "A.XML" passes.
    String extension = FileUtils.getExtension(pathname);
    return extension != null && extension.equals("xml");
  }

  /**
   * Parses the file as SequenceMLImportFilter does and reads the alignment through its FASTA form.
   */
  @Override
  public AlignmentImporter<MultipleAlignment> getImporter(File file) throws IOException, InvalidSequenceException {
    return new AlignmentImporter<MultipleAlignment>(file) {
      @Override
      public MultipleAlignment importAlignment() throws IOException, InvalidSequenceException {
        try {
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          dbf.setNamespaceAware(true);
          // Do not resolve external entities or DTDs from the input file.
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          AlignmentML alignmentML = new AlignmentML(dbf.newDocumentBuilder().parse(this.file));
          // Reading through FASTA text applies FastaReader's rules: a residue line holding
          // anything but letters and '-' throws InvalidSequenceException, which leaves unwrapped.
          return FastaAlignmentImportFilter.readAlignment(new StringReader(alignmentML.toFasta()));
        } catch (BioDOMException | ParserConfigurationException | SAXException e) {
          throw new IOException(e);
        }
      }
    };
  }
}
