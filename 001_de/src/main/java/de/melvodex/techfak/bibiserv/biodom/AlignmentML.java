package de.melvodex.techfak.bibiserv.biodom;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps an alignmentML document: alignment elements under the root, each holding one sequence
 * element per row with the gapped residues.
 */
public class AlignmentML extends AbstractBioDOM {

	public static final String NAMESPACE = "http://hobit.sourceforge.net/xsds/20060201/alignmentML";

	protected static final String ELEM_ALIGNMENTML = "alignmentML";
	protected static final String ELEM_ALIGNMENT = "alignment";

	public AlignmentML() throws BioDOMException {
		this(null);
	}

	public AlignmentML(Document submitted_dom) throws BioDOMException {
		super(NAMESPACE, ELEM_ALIGNMENTML, submitted_dom);
	}

	/**
	 * Appends one alignment holding every record of the aligned FASTA text; each header is split
	 * at its first white space into seqID and description.
	 * 
	 * @param type 0 nucleic acid, 1 amino acid
	 */
	public void appendFastaAsAlignment(String alignedFasta, int type) throws BioDOMException {
		Element eAlignment = createElement(ELEM_ALIGNMENT, null);
		for (String[] record : parseFasta(alignedFasta)) {
			eAlignment.appendChild(createSequence(record[0], null, record[1], record[2], type, true));
		}
		dom.getDocumentElement().appendChild(eAlignment);
	}

	/**
	 * Appends the alignment of a Clustal (.aln) text as nucleic acids: after the CLUSTAL header,
	 * blocks of "name residues [count]" lines; lines starting with white space (conservation) and
	 * empty lines are skipped.
	 */
	public void appendClustal(String clustal) throws BioDOMException {
		String[] lines = clustal.trim().split("\r?\n");
		if (!lines[0].startsWith("CLUSTAL")) {
			throw new BioDOMException("no CLUSTAL header");
		}
		Map<String, StringBuffer> rows = new LinkedHashMap<String, StringBuffer>();
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].trim().length() == 0 || Character.isWhitespace(lines[i].charAt(0))) {
				continue;
			}
			String[] fields = lines[i].trim().split("\\s+");
			if (fields.length < 2 || fields.length > 3) {
				throw new BioDOMException("not a Clustal alignment line: " + lines[i]);
			}
			if (!rows.containsKey(fields[0])) {
				rows.put(fields[0], new StringBuffer());
			}
			rows.get(fields[0]).append(fields[1]);
		}
		StringBuffer fasta = new StringBuffer();
		for (Map.Entry<String, StringBuffer> row : rows.entrySet()) {
			fasta.append(">" + row.getKey() + "\n" + row.getValue() + "\n");
		}
		appendFastaAsAlignment(fasta.toString(), 0);
	}

	/**
	 * @return the first alignment as aligned FASTA, one ">header\nGAPPED\n" per row; the header
	 *         joins seqID, name and description
	 */
	public String toFasta() throws BioDOMException {
		List<Element> alignments = getElements(dom.getDocumentElement(), ELEM_ALIGNMENT);
		if (alignments.isEmpty()) {
			throw new BioDOMException("no alignment");
		}
		StringBuffer fasta = new StringBuffer();
		for (Element e : getElements(alignments.get(0), ELEM_SEQUENCE)) {
			Hashtable<String, Object> ht = sequenceToHash(e);
			fasta.append(">" + header(ht) + "\n" + ht.get(ELEM_SEQUENCE) + "\n");
		}
		return fasta.toString();
	}
}
