package de.cysalix.bioinformatik.foursale_cmd;

import java.util.Map;

public class FastaSequence {

	protected String header;
	protected String sequence;
	
	public FastaSequence(String header, String sequence) {
		this.header = header;
		this.sequence = sequence;
	}

	public String getHeader() {
		return header;
	}
	
	public String getSequence() {
		return sequence;
	}
	
	/**
	 * Decodes a 12-letter string into sequence and structure, e.g. "AR-" gives "AA-" and "()-". It
	 * removes the T keys from the given map itself, so the caller's map stays without them.
	 */
	public XFastaSequence getXFastaSequence(Map<String, String> mapping) {
		
		// T and U share the same codes; drop the T entries so that decoding yields U
		mapping.remove("T(");
		mapping.remove("T)");
		mapping.remove("T.");
		
		String[] seq = sequence.split("");
		
		String decodedSeq = ""; String decodedStr = "";
		for (int i=0; i<seq.length; i++) {
			// A character that matches no code adds nothing to either string, so both outputs can
			// be shorter than the input.
			for(String key : mapping.keySet()) {

				if (mapping.get(key).equals(seq[i])) {
					
					// key is e.g. "A(": the first character is the sequence letter, the second the structure
					decodedSeq += key.substring(0,1);
					decodedStr += key.substring(1,2);
					
					break; 
				}
			}
		}
		
		return new XFastaSequence(header, decodedSeq, decodedStr);
	}
	
}
