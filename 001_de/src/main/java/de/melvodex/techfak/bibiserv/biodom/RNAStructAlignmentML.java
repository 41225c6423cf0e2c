package de.melvodex.techfak.bibiserv.biodom;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps a rnastructAlignmentML document: rnastructurealignment elements under the root, found by
 * their id, each holding one sequence element per row with the gapped residues and the gapped
 * dot-bracket structure.
 */
public class RNAStructAlignmentML extends AbstractBioDOM {

	public static final String NAMESPACE = "http://hobit.sourceforge.net/xsds/20060201/rnastructAlignmentML";

	protected static final String ELEM_RNASTRUCTALIGNMENTML = "rnastructAlignmentML";
	protected static final String ELEM_RNASTRUCTUREALIGNMENT = "rnastructurealignment";
	protected static final String ELEM_ALIGNEDSTRUCTURE = "alignedStructure";

	public RNAStructAlignmentML() throws BioDOMException {
		this(null);
	}

	public RNAStructAlignmentML(Document submitted_dom) throws BioDOMException {
		super(NAMESPACE, ELEM_RNASTRUCTALIGNMENTML, submitted_dom);
	}

	/**
	 * @return the id under which appendSequence adds the rows
	 */
	public String appendEmptyRNAStructureAlignment() {
		return appendWithId(ELEM_RNASTRUCTUREALIGNMENT);
	}

	/**
	 * @param type 0 nucleic acid, 1 amino acid
	 */
	public void appendSequence(String seqID, String name, String description,
			String alignedResidues, int type, String alignedStructure, String alignmentId)
			throws BioDOMException {
		Element eSequence = createSequence(seqID, name, description, alignedResidues, type, true);
		eSequence.appendChild(createElement(ELEM_ALIGNEDSTRUCTURE, alignedStructure));
		getElement(alignmentId).appendChild(eSequence);
	}

	/**
	 * @return three lines per row of the first alignment: header (seqID, name and description
	 *         joined), gapped sequence, gapped structure
	 */
	public String toAlignedDotBracketFasta() throws BioDOMException {
		List<Element> alignments = getElements(dom.getDocumentElement(), ELEM_RNASTRUCTUREALIGNMENT);
		if (alignments.isEmpty()) {
			throw new BioDOMException("no alignment");
		}
		StringBuffer fasta = new StringBuffer();
		for (Element e : getElements(alignments.get(0), ELEM_SEQUENCE)) {
			Hashtable<String, Object> ht = sequenceToHash(e);
			fasta.append(">" + header(ht) + "\n" + ht.get(ELEM_SEQUENCE) + "\n"
					+ getElements(e, ELEM_ALIGNEDSTRUCTURE).get(0).getTextContent() + "\n");
		}
		return fasta.toString();
	}
}
