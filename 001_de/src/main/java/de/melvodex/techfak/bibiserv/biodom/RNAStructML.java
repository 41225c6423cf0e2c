package de.melvodex.techfak.bibiserv.biodom;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps a rnastructML document: rnastructure elements under the root, found by their id, each
 * holding one sequence and one or more structure elements in dot-bracket notation.
 */
public class RNAStructML extends AbstractBioDOM {

	public static final String NAMESPACE = "http://hobit.sourceforge.net/xsds/20060201/rnastructML";

	protected static final String ELEM_RNASTRUCTML = "rnastructML";
	protected static final String ELEM_RNASTRUCTURE = "rnastructure";
	protected static final String ELEM_STRUCTURE = "structure";

	public RNAStructML() throws BioDOMException {
		this(null);
	}

	public RNAStructML(Document submitted_dom) throws BioDOMException {
		super(NAMESPACE, ELEM_RNASTRUCTML, submitted_dom);
	}

	/**
	 * @return the id under which appendSequence and appendStructure fill the new rnastructure
	 */
	public String appendEmptyRNAStructure() {
		return appendWithId(ELEM_RNASTRUCTURE);
	}

	/**
	 * @param type 0 nucleic acid, 1 amino acid
	 */
	public void appendSequence(String residues, String seqID, String name, String description,
			int type, String rnastructureId) throws BioDOMException {
		getElement(rnastructureId).appendChild(
				createSequence(seqID, name, description, residues, type, false));
	}

	public void appendStructure(String dotBracket, String rnastructureId) throws BioDOMException {
		getElement(rnastructureId).appendChild(createElement(ELEM_STRUCTURE, dotBracket));
	}

	/**
	 * Appends one rnastructure per three-line record: header (split at its first white space into
	 * seqID and description), sequence, structure.
	 */
	public void appendFromDotBracketFasta(String fasta) throws BioDOMException, IOException {
		BufferedReader in = new BufferedReader(new StringReader(fasta));
		for (String header = in.readLine(); header != null; header = in.readLine()) {
			if (header.trim().length() == 0) {
				continue;
			}
			String sequence = in.readLine();
			String structure = in.readLine();
			if (structure == null) {
				throw new BioDOMException("incomplete dot-bracket FASTA record " + header);
			}
			String[] record = parseFasta(header + "\n" + sequence).get(0);
			String id = appendEmptyRNAStructure();
			appendSequence(record[2], record[0], null, record[1], 0, id);
			appendStructure(structure.trim(), id);
		}
	}

	/**
	 * @return the rnastructure ids in document order, or null if there is none
	 */
	public List<String> getRnastructureIds() {
		List<String> ids = new ArrayList<String>();
		for (Element e : getElements(dom.getDocumentElement(), ELEM_RNASTRUCTURE)) {
			ids.add(e.getAttributeNS(null, ATT_ID));
		}
		return ids.isEmpty() ? null : ids;
	}

	/**
	 * @return keys seqID, name and description where present, and sequence
	 */
	public Hashtable<String, Object> getSequence(String rnastructureId) throws BioDOMException {
		List<Element> sequences = getElements(getElement(rnastructureId), ELEM_SEQUENCE);
		if (sequences.isEmpty()) {
			throw new BioDOMException("no sequence in " + rnastructureId);
		}
		return sequenceToHash(sequences.get(0));
	}

	/**
	 * @return one table per structure, key structure holding the dot-bracket string
	 */
	public List<Hashtable<String, Object>> getStructures(String rnastructureId)
			throws BioDOMException {
		List<Hashtable<String, Object>> structures = new ArrayList<Hashtable<String, Object>>();
		for (Element e : getElements(getElement(rnastructureId), ELEM_STRUCTURE)) {
			Hashtable<String, Object> ht = new Hashtable<String, Object>();
			ht.put(ELEM_STRUCTURE, e.getTextContent());
			structures.add(ht);
		}
		return structures;
	}

	/**
	 * @return three lines per rnastructure: header (seqID, name and description joined),
	 *         sequence, first structure
	 */
	public String toDotBracketFasta() throws BioDOMException {
		StringBuffer fasta = new StringBuffer();
		for (Element e : getElements(dom.getDocumentElement(), ELEM_RNASTRUCTURE)) {
			String id = e.getAttributeNS(null, ATT_ID);
			Hashtable<String, Object> ht = getSequence(id);
			fasta.append(">" + header(ht) + "\n" + ht.get(ELEM_SEQUENCE) + "\n"
					+ getStructures(id).get(0).get(ELEM_STRUCTURE) + "\n");
		}
		return fasta.toString();
	}
}
