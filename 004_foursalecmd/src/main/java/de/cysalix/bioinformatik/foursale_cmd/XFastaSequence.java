package de.cysalix.bioinformatik.foursale_cmd;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XFastaSequence extends FastaSequence {

	private String structure;
	
	/**
	 * 
	 * @param header - a fasta sequence header
	 * @param sequence - a fasta sequence
	 * @param structure - a fasta sequence structure
	 */
	public XFastaSequence(String header, String sequence, String structure) {
		super(header, sequence);
		this.structure = structure;
	}
	
	/**
	 * This method returns the 12 letter alphabet for this sequence which contains the information of the sequence and the structure.
	 * Each sequence position is combined with the structure character at the same position and translated through the given mapping.
	 * 
	 * So, its like an annotation for each sequence-position with the structure information of that position.
	 * 
	 * Exits the program if sequence and structure have different lengths after cleaning.
	 * 
	 * @param mapping - maps a nucleotide followed by a structure character to its code
	 * @return the 12 letter alphabet of the given sequence and structure
	 */
	public String get12LetterAlphabet(Map<String, String> mapping) {
		
		// Uppercasing first keeps lowercase bases; gaps, digits and whitespace are removed.
		// Example: "ac-g" becomes "ACG", and with structure "(.)" the keys are "A(", "C." and
		// "G)".
		Pattern p = Pattern.compile("[^A-Z]", Pattern.DOTALL);
		Matcher m = p.matcher(sequence == null ? "" : sequence.toUpperCase());
		//shorten string to capital letters only
		String mySequence = m.replaceAll("");
		// replace everything except ACGTU by "N"
		mySequence = mySequence.replaceAll("[^ACGTU]", "N");
		// Inside brackets ( . ) are literals, so only '(', '.' and ')' survive and any other
		// structure character is dropped before the length check.
		p = Pattern.compile("[^(.)]", Pattern.DOTALL);
		m = p.matcher(structure == null ? "" : structure);
		//shorten string to the characters .() only
		String myStructure = m.replaceAll("");
		
		char[] sequenceArray = mySequence.toCharArray();
		char[] structureArray = myStructure.toCharArray();
		
		String derivedSequence = "";
		
		// Lengths are compared after cleaning; a mismatch prints the raw header, sequence and
		// structure and ends the process with status 1.
		if (sequenceArray.length != structureArray.length) {
			
			try {
				throw new InvalidSequenceStructureLengthException(
						System.getProperty("line.separator")
								+ "The following sequence-structure has different lengths:"
								+System.getProperty("line.separator")
								+ header+System.getProperty("line.separator") 
								+ sequence +System.getProperty("line.separator") 
								+ structure +System.getProperty("line.separator")
										);
			} catch (InvalidSequenceStructureLengthException e) {
				System.out.println(e.getMessage());
				System.exit(1);
			}

		}
		
		for (int i = 0; i < sequenceArray.length; i++) {
			// A pair absent from mapping appends the text "null".
			derivedSequence = derivedSequence
					+ mapping.get(String.valueOf(sequenceArray[i])
							+ String.valueOf(structureArray[i]));
		}
		
		return derivedSequence;

	}
	
	/**
	 * getter method for structure
	 * @return the this.structure
	 */
	public String getStructure() {
		return structure;
	}

	
	
}
