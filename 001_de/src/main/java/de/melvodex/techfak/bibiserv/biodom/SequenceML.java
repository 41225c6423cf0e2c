package de.melvodex.techfak.bibiserv.biodom;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps a sequenceML document: sequence elements under the root, looked up by their seqID.
 */
public class SequenceML extends AbstractBioDOM {

	public static final String NAMESPACE = "http://hobit.sourceforge.net/xsds/20060201/sequenceML";

	protected static final String ELEM_SEQUENCEML = "sequenceML";

	public SequenceML() throws BioDOMException {
		this(null);
	}

	public SequenceML(Document submitted_dom) throws BioDOMException {
		super(NAMESPACE, ELEM_SEQUENCEML, submitted_dom);
	}

	/**
	 * Each record's header is split at its first white space into seqID and description.
	 * 
	 * @param type 0 nucleic acid, 1 amino acid
	 */
	public void appendFasta(String fasta, int type) throws BioDOMException {
		for (String[] record : parseFasta(fasta)) {
			dom.getDocumentElement().appendChild(
					createSequence(record[0], null, record[1], record[2], type, false));
		}
	}

	/**
	 * @param type 0 nucleic acid, 1 amino acid
	 */
	public void appendSequence(String seqID, String residues, int type) throws BioDOMException {
		dom.getDocumentElement().appendChild(createSequence(seqID, null, null, residues, type, false));
	}

	/**
	 * @return the seqIDs in document order
	 */
	public List<String> getIDlist() {
		List<String> ids = new ArrayList<String>();
		for (Element e : getElements(dom.getDocumentElement(), ELEM_SEQUENCE)) {
			ids.add(e.getAttributeNS(null, ATT_SEQID));
		}
		return ids;
	}

	/**
	 * @return keys seqID, name and description where present, and sequence; the first sequence
	 *         with that seqID
	 */
	public Hashtable<String, Object> getSequence(String seqID) throws BioDOMException {
		for (Element e : getElements(dom.getDocumentElement(), ELEM_SEQUENCE)) {
			if (e.getAttributeNS(null, ATT_SEQID).equals(seqID)) {
				return sequenceToHash(e);
			}
		}
		throw new BioDOMException("no sequence " + seqID);
	}
}
