/*
 * Builds and reads a taxonomyML XML document held in the inherited dom field. createTaxon makes a
 * taxon with a generated id registered as an ID attribute, and appendTaxon attaches it under the
 * root. getTaxon and getLineage then find a taxon by that id and turn its elements into hashtables
 * through taxonToHash.
 */
package de.melvodex.techfak.bibiserv.biodom;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaxonomyML extends AbstractBioDOM implements TaxonomyMLInterface{

	private static Logger log = Logger.getLogger(TaxonomyML.class.toString());

	protected static final String ELEM_TAXONOMYML = "taxonomyML";
	protected static final String ELEM_TAXON = "taxon";
	protected static final String ELEM_LINEAGE = "lineage";
	protected static final String ELEM_NAME = "name";

	/**
	 * These attributes are read and written with no namespace, and these names, plus name, are
	 * also the keys that taxonToHash fills.
	 */
	protected static final String ATT_TAXID = "taxID";
	protected static final String ATT_ID = "id";
	protected static final String ATT_RANK = "rank";
	protected static final String ATT_SEQUENCECOUNT = "sequenceCount";

	public TaxonomyML() throws BioDOMException {
		this(null, null);
	}

	public TaxonomyML(Document submitted_dom) throws BioDOMException {
		this(null, submitted_dom);
	}

	public TaxonomyML(String catalogproperties) throws BioDOMException {
		this(catalogproperties, null);
	}

	public TaxonomyML(String catalogproperties, Document submitted_dom)
			throws BioDOMException {
		super(catalogproperties);
		// A null document starts a fresh one; otherwise setDom takes the given one.
		if (submitted_dom == null) {
			initDOM();
		} else {
			setDom(submitted_dom);
		}
	}

	private void initDOM() {
		dom = DB.newDocument();
		Element root = dom.createElementNS(NAMESPACE, ELEM_TAXONOMYML);
		// The value pairs the namespace with the schema file location, separated by a space, as
		// schemaLocation requires.
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
				"schemaLocation", NAMESPACE + " " + NSLOCATION);
		dom.appendChild(root);
		dom.normalizeDocument();
		log.config("DOM ready...");
	}

	public List<String> getTaxonIds() {
		return null;
	}

	public List<Hashtable<java.lang.String, Object>> getLineage(String id) {

		ArrayList<Hashtable<java.lang.String, Object>> lineage = new ArrayList<Hashtable<java.lang.String, Object>>();
		// get requested Taxon
		Element eTaxon = dom.getElementById(id);
		// The id must name a registered ID attribute, and this search covers all descendants, not
		// just direct children.
		NodeList list = eTaxon.getElementsByTagName(ELEM_LINEAGE);
		// only the first lineage element is used
		Element eLineage = (Element) list.item(0);
		// a taxon appended without lineage has none
		if (eLineage == null)
			return lineage;
		NodeList taxNodes = eLineage.getChildNodes();

		for (int i = 0; i < taxNodes.getLength(); i++) {
			// Each child node is cast to Element, so the lineage must hold element children only.
			lineage.add(taxonToHash((Element) taxNodes.item(i)));
		}
		return lineage;
	}

	public Hashtable<java.lang.String, Object> getTaxon(String id) {
		return taxonToHash(dom.getElementById(id));
	}

	/**
	 * Private helper function returns the data from the given Taxon element as
	 * hashtable.
	 */
	private Hashtable<java.lang.String, Object> taxonToHash(Element eTaxon) {
		// Absent attributes leave their key out, since Hashtable accepts no null values.
		Hashtable<String, Object> ht = new Hashtable<String, Object>();

		// ID
		if (eTaxon.hasAttributeNS(null, ATT_ID))
			ht.put(ATT_ID, eTaxon.getAttributeNS(null, ATT_ID));

		// TAXID
		if (eTaxon.hasAttributeNS(null, ATT_TAXID))
			ht.put(ATT_TAXID, eTaxon.getAttributeNS(null, ATT_TAXID));

		// RANK
		if (eTaxon.hasAttributeNS(null, ATT_RANK))
			ht.put(ATT_RANK, eTaxon.getAttributeNS(null, ATT_RANK));

		// Name
		NodeList nameList = eTaxon.getElementsByTagName(ELEM_NAME);
		// createTaxon adds the name before any lineage, so the first match is the taxon's own name
		// rather than one inside its lineage.
		if (nameList.getLength() > 0) {
			// add only first name
			ht.put(ELEM_NAME, nameList.item(0).getTextContent());
		}
		// sequenceCount
		if (eTaxon.hasAttributeNS(null, ATT_SEQUENCECOUNT))
			ht.put(ATT_SEQUENCECOUNT, Integer.valueOf(eTaxon.getAttributeNS(
					null, ATT_SEQUENCECOUNT)));

		return ht;
	}

	/**
	 * Returns the id that getTaxon and getLineage accept; a null lineage adds no lineage element,
	 * and an empty array adds an empty one.
	 */
	public String appendTaxon(String taxonID, String name, String rank,
			int sequenceCount, Element[] lineage) {
		Element eTaxon = createTaxon(taxonID, name, sequenceCount, rank);

		// lineage
		if (lineage != null) {
			Element eLineage = dom.createElement(ELEM_LINEAGE);
			for (Element element : lineage) {
				// The elements must belong to this document, or appendChild throws.
				eLineage.appendChild(element);
			}
			eTaxon.appendChild(eLineage);
		}
		dom.getDocumentElement().appendChild(eTaxon);

		return eTaxon.getAttributeNS(null, ATT_ID); 
	}

	public void appendLineage(String id, Element[] lineage)
			throws BioDOMException {
		// get Taxon
		Element eTaxon = dom.getElementById(id);
		// add lineage to that taxon
		Element eLineage = dom.createElement(ELEM_LINEAGE);
		// Unlike in appendTaxon, lineage must not be null here; each call adds another lineage
		// element, but getLineage reads only the first.
		for (Element element : lineage) {
			eLineage.appendChild(element);
		}
		eTaxon.appendChild(eLineage);
	}

	public Element createTaxon(String taxonID, String name, int sequenceCount,
			String rank) {
		Element eTaxon = dom.createElement(ELEM_TAXON);
		eTaxon.setAttributeNS(null, ATT_ID, generateId());
		// Registering the ID attribute lets getElementById find this taxon once it is attached to
		// the document.
		eTaxon.setIdAttributeNS(null, ATT_ID, true);
		// add taxon name
		Element eName = dom.createElement(ELEM_NAME);
		eName.setTextContent(name);
		eTaxon.appendChild(eName);

		// Attributes
		if (sequenceCount > 0) {
			// A count of 0 or below writes nothing, so taxonToHash then leaves out the
			// sequenceCount key.
			eTaxon.setAttributeNS(null, ATT_SEQUENCECOUNT,
					String.valueOf(sequenceCount));
		}
		if (taxonID != null) {
			eTaxon.setAttributeNS(null, ATT_TAXID, taxonID);
		}
		if (rank != null) {
			eTaxon.setAttributeNS(null, ATT_RANK, rank);
		}

		return eTaxon;
	}

}
