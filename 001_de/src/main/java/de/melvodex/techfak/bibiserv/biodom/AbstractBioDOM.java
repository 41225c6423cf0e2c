package de.melvodex.techfak.bibiserv.biodom;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the HOBIT documents. Sequence entries are sequence elements with a seqID attribute, optional
 * name and description children and the residues in a child whose name ends with "Sequence".
 */
public abstract class AbstractBioDOM implements AbstractBioDOMInterface {

	protected static final String ELEM_SEQUENCE = "sequence";
	protected static final String ELEM_NAME = "name";
	protected static final String ELEM_DESCRIPTION = "description";
	protected static final String ATT_SEQID = "seqID";
	protected static final String ATT_ID = "id";

	/**
	 * Residue elements by sequence type: 0 nucleic acid, 1 amino acid; "aligned" precedes them in
	 * alignments, the first letter is lower case otherwise.
	 */
	private static final String[] RESIDUES = { "NucleicAcidSequence", "AminoAcidSequence" };

	/**
	 * Namespace aware, so the namespace of parsed and new elements can be checked.
	 */
	protected final DocumentBuilder DB;

	protected Document dom;

	/**
	 * Namespace and root element name setDom accepts; null (TaxonomyML) accepts any root.
	 */
	private String namespace;
	private String rootName;

	private int lastId = 0;

	/**
	 * @param catalogproperties not read; documents are checked by root name and namespace only
	 */
	public AbstractBioDOM(String catalogproperties) throws BioDOMException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DB = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BioDOMException(e.getMessage());
		}
	}

	/**
	 * A null document starts a new one holding only the root; otherwise the given one goes to setDom.
	 */
	protected AbstractBioDOM(String namespace, String rootName, Document submitted_dom)
			throws BioDOMException {
		this(null);
		this.namespace = namespace;
		this.rootName = rootName;
		if (submitted_dom != null) {
			setDom(submitted_dom);
			return;
		}
		dom = DB.newDocument();
		Element root = dom.createElementNS(namespace, rootName);
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation",
				namespace + " " + namespace + ".xsd");
		dom.appendChild(root);
	}

	public Document getDom(boolean validate) throws BioDOMException {
		if (validate) {
			checkRoot(dom);
		}
		return dom;
	}

	/**
	 * Takes the document itself, not a copy, and registers every id attribute as XML ID, so that
	 * getElementById finds the elements of parsed documents too.
	 */
	public void setDom(Document submitted_dom) throws BioDOMException {
		checkRoot(submitted_dom);
		NodeList all = submitted_dom.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttributeNS(null, ATT_ID)) {
				e.setIdAttributeNS(null, ATT_ID, true);
			}
		}
		dom = submitted_dom;
	}

	private void checkRoot(Document doc) throws BioDOMException {
		Element root = doc.getDocumentElement();
		if (namespace != null && (root == null || !namespace.equals(root.getNamespaceURI())
				|| !rootName.equals(root.getLocalName()))) {
			throw new BioDOMException("root is not " + rootName + " of " + namespace);
		}
	}

	/**
	 * @return an id not yet registered in this document
	 */
	public String generateId() {
		String id;
		do {
			id = "id" + (++lastId);
		} while (dom.getElementById(id) != null);
		return id;
	}

	/**
	 * @return the document as XML text, without added white space
	 */
	public String toString() {
		try {
			StringWriter sw = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(dom),
					new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Appends a new element with a registered generated id to the root.
	 */
	protected String appendWithId(String name) {
		Element e = createElement(name, null);
		e.setAttributeNS(null, ATT_ID, generateId());
		e.setIdAttributeNS(null, ATT_ID, true);
		dom.getDocumentElement().appendChild(e);
		return e.getAttributeNS(null, ATT_ID);
	}

	protected Element getElement(String id) throws BioDOMException {
		Element e = dom.getElementById(id);
		if (e == null) {
			throw new BioDOMException("no element with id " + id);
		}
		return e;
	}

	protected Element createElement(String name, String text) {
		Element e = dom.createElementNS(namespace, name);
		if (text != null) {
			e.setTextContent(text);
		}
		return e;
	}

	/**
	 * @param type 0 nucleic acid, 1 amino acid
	 */
	protected Element createSequence(String seqID, String name, String description,
			String residues, int type, boolean aligned) throws BioDOMException {
		if (type < 0 || type >= RESIDUES.length) {
			throw new BioDOMException("unknown sequence type " + type);
		}
		Element eSequence = createElement(ELEM_SEQUENCE, null);
		if (seqID != null) {
			eSequence.setAttributeNS(null, ATT_SEQID, seqID);
		}
		if (name != null) {
			eSequence.appendChild(createElement(ELEM_NAME, name));
		}
		if (description != null) {
			eSequence.appendChild(createElement(ELEM_DESCRIPTION, description));
		}
		String residueElement = aligned ? "aligned" + RESIDUES[type]
				: Character.toLowerCase(RESIDUES[type].charAt(0)) + RESIDUES[type].substring(1);
		eSequence.appendChild(createElement(residueElement, residues));
		return eSequence;
	}

	/**
	 * Splits each record's header at its first white space into seqID and description (which
	 * keeps the white space), so that seqID and description joined give the header back.
	 * 
	 * @return per record seqID, description (or null) and the residues without white space
	 */
	protected static List<String[]> parseFasta(String fasta) throws BioDOMException {
		String[] records = ("\n" + fasta).split("\r?\n>");
		if (records[0].trim().length() > 0) {
			throw new BioDOMException("FASTA text before the first header");
		}
		List<String[]> list = new ArrayList<String[]>();
		for (int i = 1; i < records.length; i++) {
			String[] lines = records[i].split("\r?\n", 2);
			String[] header = lines[0].split("(?=\\s)", 2);
			list.add(new String[] { header[0], header.length > 1 ? header[1] : null,
					lines.length > 1 ? lines[1].replaceAll("\\s", "") : "" });
		}
		return list;
	}

	/**
	 * @return keys seqID, name and description where present, and sequence (the residues)
	 */
	protected Hashtable<String, Object> sequenceToHash(Element eSequence) {
		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		if (eSequence.hasAttributeNS(null, ATT_SEQID)) {
			ht.put(ATT_SEQID, eSequence.getAttributeNS(null, ATT_SEQID));
		}
		for (Node n = eSequence.getFirstChild(); n != null; n = n.getNextSibling()) {
			String name = n.getLocalName();
			if (ELEM_NAME.equals(name) || ELEM_DESCRIPTION.equals(name)) {
				ht.put(name, n.getTextContent());
			} else if (name != null && name.endsWith("Sequence")) {
				ht.put(ELEM_SEQUENCE, n.getTextContent());
			}
		}
		return ht;
	}

	/**
	 * @return the FASTA header: seqID, name and description where present, joined
	 */
	protected static String header(Hashtable<String, Object> ht) {
		String header = "";
		for (String key : new String[] { ATT_SEQID, ELEM_NAME, ELEM_DESCRIPTION }) {
			if (ht.get(key) != null) {
				header += ht.get(key);
			}
		}
		return header;
	}

	protected List<Element> getElements(Element parent, String name) {
		NodeList nl = parent.getElementsByTagNameNS(namespace, name);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nl.getLength(); i++) {
			list.add((Element) nl.item(i));
		}
		return list;
	}
}
