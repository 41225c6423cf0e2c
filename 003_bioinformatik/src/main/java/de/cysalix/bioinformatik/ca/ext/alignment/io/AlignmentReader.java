package de.cysalix.bioinformatik.ca.ext.alignment.io;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.biojava.bio.Annotation;
import org.biojava.bio.BioException;
import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.alignment.SimpleAlignment;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.impl.SimpleSequence;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.SimpleSymbolList;
import org.biojava.bio.symbol.SymbolList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an alignment file with a SAX parser that reports each sequence as a "sequence" element
 * with a "name" attribute and the residues as character data. The residues are read through the
 * alphabet's tokenization named "token"; whitespace in them is dropped.
 */
public class AlignmentReader extends DefaultHandler {

	private File file;

	private FiniteAlphabet alphabet;

	private XMLReader parser;

	private List<String> names;

	private List<StringBuilder> residues;

	private StringBuilder current;

	private Sequence[] sequenceOrder;

	public AlignmentReader(File file, FiniteAlphabet alphabet, XMLReader parser) {
		this.file = file;
		this.alphabet = alphabet;
		this.parser = parser;
	}

	/**
	 * Reads the file. Sequences of different lengths make SimpleAlignment throw an
	 * IllegalArgumentException whose message starts with "All SymbolLists must be the same
	 * length".
	 * 
	 * @return the alignment, labelled by sequence name in file order.
	 */
	public Alignment readAlignment() throws IOException, SAXException, BioException {
		names = new ArrayList<String>();
		residues = new ArrayList<StringBuilder>();
		parser.setContentHandler(this);
		Reader reader = new FileReader(file);
		try {
			InputSource source = new InputSource(reader);
			source.setSystemId(file.toURI().toString());
			parser.parse(source);
		} finally {
			reader.close();
		}

		Map<String, SymbolList> sequences = new LinkedHashMap<String, SymbolList>();
		sequenceOrder = new Sequence[names.size()];
		for (int i = 0; i < sequenceOrder.length; i++) {
			String name = names.get(i);
			// a second sequence of the same name would replace the first one
			if (sequences.containsKey(name))
				throw new BioException("Duplicate sequence name: " + name);
			SymbolList symbols = new SimpleSymbolList(alphabet.getTokenization("token"),
					residues.get(i).toString().replaceAll("\\s", ""));
			sequenceOrder[i] = new SimpleSequence(symbols, null, name,
					Annotation.EMPTY_ANNOTATION);
			sequences.put(name, sequenceOrder[i]);
		}
		return new SimpleAlignment(sequences);
	}

	/**
	 * @return the sequences read by readAlignment, in file order.
	 */
	public Sequence[] getSequenceOrder() {
		return sequenceOrder;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (qName.equals("sequence")) {
			names.add(atts.getValue("name"));
			current = new StringBuilder();
			residues.add(current);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		current = null;
	}

	public void characters(char[] ch, int start, int length) {
		if (current != null)
			current.append(ch, start, length);
	}
}
