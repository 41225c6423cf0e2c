/*
 * Provides a chooser filter for xml files and an importer that reads RNA sequences with structures
 * from an RNAStructML document. The constructor parses the whole file into a DOM and wraps it
 * once. Every iterator walks the structure IDs of that shared document and builds one RNASequence
 * per ID when next is called. Parser and library failures in the constructor become IOExceptions,
 * so a bad file is reported when the importer is created, not while iterating.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.foursale.io.StructuredSequenceImporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RNAStructMLImportFilter extends FileFilter implements
		ImportFilter<StructuredSequenceImporter<RNASequence>> {

	@Override
	public String getDescription() {
		return "RNAStructML";
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;

		String ext = FileUtils.getExtension(file);
		if (ext != null) {
			if (ext.equals("xml"))
				return true;
			else
				return false;
		}

		return false;
	}
	
	private class RNAStructMLImporter extends StructuredSequenceImporter<RNASequence> {

		private RNAStructML rnastructML;

		public RNAStructMLImporter(File file) throws IOException, InvalidSequenceException {
			super(file);
			try {
	            // The file is parsed eagerly, and the resulting document stays in memory for the
	            // life of the importer.
	            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	            dbf.setNamespaceAware(true);
	            // do not resolve external entities from the imported file
	            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            DocumentBuilder builder = dbf.newDocumentBuilder();
	            Document doc = builder.parse(file);
				rnastructML = new RNAStructML(doc);
			} catch (BioDOMException e) {
				// A library rejection of the document becomes an IOException, and so do parser and
				// I/O failures below, which the caller shows to the user.
				throw new IOException();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				// Wrapping keeps the parser's message and cause for the caller.
				throw new IOException(e.getMessage(), e);
			} catch (SAXException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				// Plain I/O failures are printed and then rethrown unchanged.
				throw e;
			}
		}

		/**
		 * Each call fetches the IDs anew and returns an independent iterator over the same parsed
		 * document, so the sequences can be read more than once.
		 */
		public Iterator<RNASequence> iterator() {
			return new Iterator<RNASequence>() {

				private Iterator<String> idIterator;
				
				{
					// Iteration follows the structure IDs stored in the document, one sequence per
					// ID. A document without any gives null, that is no sequences.
					idIterator = rnastructML.getRnastructureIds() == null ? Collections.<String>emptyIterator()
							: rnastructML.getRnastructureIds().iterator();
				}
				
				public boolean hasNext() {
					return idIterator.hasNext();
				}

				public RNASequence next() {
					String id = idIterator.next();
					try {
						Map sequenceData = rnastructML.getSequence(id);
						// The header joins name and description with no separator. For example,
						// name "tRNA1" and description "yeast" give "tRNA1yeast", and a missing
						// field is simply left out.
						StringBuffer nameLine = new StringBuffer();
						if (sequenceData.get("name") != null)
							nameLine.append((String) sequenceData.get("name"));
						if (sequenceData.get("description") != null)
							nameLine.append((String) sequenceData.get("description"));
						// Only the first structure stored for the ID is used, and any further
						// structures are ignored.
						return new RNASequence(new Sequence(nameLine.toString(), 
								(String) sequenceData.get("sequence")),
								(String) ((Hashtable) rnastructML.getStructures(id).get(0)).get("structure"));
					} catch (BioDOMException e) {
						e.printStackTrace();
						FourSale.showException(e);
					}
					return null;
				}

				// Removal is delegated to the ID collection's iterator, so whether it works
				// depends on that collection.
				public void remove() {
					idIterator.remove();
				}
				
			};
		}
	}
	
	/**
	 * Parsing happens inside this call, so a malformed file fails here rather than during
	 * iteration.
	 */
	public StructuredSequenceImporter<RNASequence> getImporter(File file)
			throws IOException, InvalidSequenceException {
		return new RNAStructMLImporter(file);
	}
}
