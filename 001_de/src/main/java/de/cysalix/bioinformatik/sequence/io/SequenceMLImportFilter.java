/*
 * Offers SequenceML files in a Swing file chooser and produces importers that read them. The
 * importer parses the whole file into a DOM when it is constructed and wraps it in a SequenceML
 * object. It then hands out iterators that walk the ID list of that object. Each step of an
 * iterator looks up one sequence by its ID and builds a Sequence from the returned map.
 */
package de.cysalix.bioinformatik.sequence.io;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.foursale.io.SequenceImporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.SequenceML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A filter for importing the SequenceML format.
 */
public class SequenceMLImportFilter extends FileFilter implements ImportFilter<SequenceImporter> {

  @Override
  public String getDescription() {
    return "SequenceML";
  }

  @Override
  public boolean accept(File pathname) {
    // Accept all directories
    if (pathname.isDirectory()) {
      return true;
    }
    // Accept only SequenceML files.
    String extension = FileUtils.getExtension(pathname);
    // No extension means null and rejection; equals makes the match exact, so only xml passes.
    if (extension != null) {
      if (extension.equals("xml")) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  private class SequenceMLImporter extends SequenceImporter<Sequence> {

    private SequenceML sequenceML;

    /**
     * @param file
     * @throws IOException
     */
    public SequenceMLImporter(File file) throws IOException, InvalidSequenceException {
      super(file);
      try {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Settings on the factory apply to builders made after them, so all of them are set before
        // newDocumentBuilder is called.
        dbf.setNamespaceAware(true);
        // Do not resolve external entities or DTDs from the input file.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document doc = builder.parse(file);
        this.sequenceML = new SequenceML(doc);
      } catch (BioDOMException e) {
        // A BioDOMException while wrapping the document becomes an IOException that carries no
        // cause.
        throw new IOException();
      } catch (ParserConfigurationException e) {
        // Parser and SAX errors surface as IOException too, which the caller shows to the user.
        throw new IOException(e);
      } catch (SAXException e) {
        throw new IOException(e);
      } catch (IOException e) {
        // I/O errors from reading the file are rethrown as they are.
        throw e;
      }
    }

    @Override
    public Iterator<Sequence> iterator() {
      return  new Iterator<Sequence>() {
        private Iterator<String> idIterator;
        {
        // The ID list is fetched each time iterator() is called, so every iterator starts its own
        // walk from the first ID.
        idIterator = sequenceML.getIDlist().iterator();
        }
        public boolean hasNext() {
          return idIterator.hasNext();
        }

        public Sequence next() {
          final String id = idIterator.next();
          try {
            final Map m = sequenceML.getSequence(id);
            // Fields that are present are joined in the order seqID, name, description with no
            // separator, and missing ones are skipped, so seqID s1, no name and description tRNA
            // give the name s1tRNA.
            StringBuffer nameLine = new StringBuffer();
            if (m.get("seqID") != null) {
              nameLine.append((String) m.get("seqID"));
            }
            if (m.get("name") != null) {
              nameLine.append((String) m.get("name"));
            }
            if (m.get("description") != null) {
              nameLine.append((String) m.get("description"));
            }
            // The sequence text is taken unchanged from the sequence entry of the map.
            return new Sequence(nameLine.toString(), (String) m.get("sequence"));
          } catch (BioDOMException e) {
            // On a BioDOMException the error is printed and shown to the user and next returns
            // null, so consumers must handle null elements.
            e.printStackTrace();
            FourSale.showException(e);
            return null;
          }
        }
        public void remove() {
          // Removal is handed on to the iterator over the ID list.
          idIterator.remove();
        }
      };
    }

  }

  @Override
  public SequenceImporter getImporter(File file) throws IOException, InvalidSequenceException {
    return new SequenceMLImporter(file);
  }

}
