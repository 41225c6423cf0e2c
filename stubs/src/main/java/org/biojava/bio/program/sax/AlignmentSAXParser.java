/*
 * Part of the stand-ins for BioJava's SAX parsers FastaSequenceSAXParser and
 * ClustalWAlignmentSAXParser, which no registry serves (README, "Stand-ins"). It reports the
 * records its subclass reads as the events CAMA's AlignmentReader takes: an "alignment" element
 * holding one "sequence" element per record (attributes name and, if known, description) with
 * the residues as character data.
 */
package org.biojava.bio.program.sax;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Collects every record the subclass's read adds before it sends any event, so input that fails or
 * throws while being read sends no content events at all. After that, the content handler gets one
 * alignment element with a format attribute, holding one sequence element per record in the order
 * added, each with its residues in a single characters call. Each parse call starts a fresh record
 * list and line count, and closes the input even when reading fails.
 */
abstract class AlignmentSAXParser implements XMLReader {

	private static final String NAMESPACES = "http://xml.org/sax/features/namespaces",
			PREFIXES = "http://xml.org/sax/features/namespace-prefixes";

	/**
	 * One sequence of the input: name, description (or null) and residues.
	 */
	static class Record {
		String name, description;
		StringBuilder residues = new StringBuilder();
	}

	private String format;
	private ContentHandler contentHandler;
	private ErrorHandler errorHandler;
	private EntityResolver entityResolver;
	private DTDHandler dtdHandler;
	private List<Record> records;
	private String systemId;
	private int lineNumber;

	AlignmentSAXParser(String format) {
		this.format = format;
	}

	/**
	 * Reads the whole input, adding its records with add in the order they appear.
	 */
	abstract void read(BufferedReader in) throws IOException, SAXException;

	Record add(String name, String description) {
		Record record = new Record();
		record.name = name;
		record.description = description;
		records.add(record);
		return record;
	}

	String readLine(BufferedReader in) throws IOException {
		lineNumber++;
		return in.readLine();
	}

	/**
	 * Reports malformed input at the current line and stops parsing.
	 */
	void fail(String message) throws SAXException {
		SAXParseException e = new SAXParseException(message, null, systemId, lineNumber, -1);
		if (errorHandler != null)
			errorHandler.fatalError(e);
		throw e;
	}

	public void parse(InputSource input) throws IOException, SAXException {
		Reader reader = input.getCharacterStream();
		if (reader == null && input.getByteStream() != null)
			reader = new InputStreamReader(input.getByteStream(),
					input.getEncoding() != null ? input.getEncoding() : "UTF-8");
		if (reader == null)
			reader = new InputStreamReader(new URL(input.getSystemId()).openStream(), "UTF-8");
		systemId = input.getSystemId();
		lineNumber = 0;
		records = new ArrayList<Record>();
		BufferedReader in = new BufferedReader(reader);
		try {
			read(in);
		} finally {
			in.close();
		}

		contentHandler.startDocument();
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "format", "format", "CDATA", format);
		contentHandler.startElement("", "alignment", "alignment", atts);
		for (Record record : records) {
			atts = new AttributesImpl();
			atts.addAttribute("", "name", "name", "CDATA", record.name);
			if (record.description != null)
				atts.addAttribute("", "description", "description", "CDATA", record.description);
			contentHandler.startElement("", "sequence", "sequence", atts);
			char[] residues = record.residues.toString().toCharArray();
			contentHandler.characters(residues, 0, residues.length);
			contentHandler.endElement("", "sequence", "sequence");
		}
		contentHandler.endElement("", "alignment", "alignment");
		contentHandler.endDocument();
	}

	public void parse(String systemId) throws IOException, SAXException {
		parse(new InputSource(systemId));
	}

	public boolean getFeature(String name) throws SAXNotRecognizedException {
		if (NAMESPACES.equals(name))
			return true;
		if (PREFIXES.equals(name))
			return false;
		throw new SAXNotRecognizedException(name);
	}

	public void setFeature(String name, boolean value) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		if (getFeature(name) != value)
			throw new SAXNotSupportedException(name);
	}

	public Object getProperty(String name) throws SAXNotRecognizedException {
		throw new SAXNotRecognizedException(name);
	}

	public void setProperty(String name, Object value) throws SAXNotRecognizedException {
		throw new SAXNotRecognizedException(name);
	}

	public void setEntityResolver(EntityResolver resolver) {
		entityResolver = resolver;
	}

	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public void setDTDHandler(DTDHandler handler) {
		dtdHandler = handler;
	}

	public DTDHandler getDTDHandler() {
		return dtdHandler;
	}

	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;
	}

	public ContentHandler getContentHandler() {
		return contentHandler;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
}
