package de.cysalix.bioinformatik.foursale_cmd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Reads FASTA and XFASTA files; any read failure prints a message and exits with status 1.
 */
public class ParseXFasta {

	/**
	 * @param in file to parse
	 * @param xfasta true if each sequence is followed by a structure line
	 * 
	 * @return a list of (X)Fasta sequences
	 */
	public static List<FastaSequence> parse(String in, boolean xfasta) {

		File file = new File(in);
		List<FastaSequence> sequences = new ArrayList<FastaSequence>();

		try {

			BufferedReader br = new BufferedReader(new FileReader(file));
			
			// read header lines, each followed by a sequence (and a structure)
			String line;
			while((line = br.readLine()) != null) {
				// empty lines are ignored
				if (line.equals("")) { continue; }

				// Other non-empty lines outside the header position are skipped. A ">" line
				// directly after a header is taken as its sequence. At end of file after a header,
				// the missing sequence or structure is null and the record is still added.
				if (line.startsWith(">")) {
					
					try {
						// header - expect at least one header which has to be followed
						// by a sequence
						String sequence;
						while((sequence = br.readLine()) != null) {
							// empty lines are ignored
							if (!sequence.equals("")) {
								break;
							}
						}
						if (xfasta) {
							try {
								
								// parse -> header; sequence; structure
								String structure;
								while ((structure = br.readLine()) != null) {
									// empty lines are ignored
									if (!structure.equals("")) {
										break;
									}
								}
								XFastaSequence xfs = new XFastaSequence(line, sequence, structure);
								sequences.add(xfs);
							}
							catch (IOException e) {
								System.out.println("Unable to read structure after header:" 
										+ System.getProperty("line.separator")+line
										+ System.getProperty("line.separator")+sequence
										+ System.getProperty("line.separator")+"from file" 
										+ System.getProperty("line.separator")+in
										+ System.getProperty("line.separator")+e.getMessage());
								System.exit(1);
							}
						}
						else {
							FastaSequence xfs = new FastaSequence(line, sequence);
							sequences.add(xfs);
						}
					}
					catch (IOException e) {
						System.out.println("Unable to read sequence after header:"
								+ System.getProperty("line.separator")
								+ line
								+ "from file" 
								+ System.getProperty("line.separator")+in
								+ System.getProperty("line.separator")+e.getMessage());
						System.exit(1);
					}
				}
			}
			br.close();
		}
		catch (FileNotFoundException e) {
			System.out.println("Unable to read file (not existent): "+in+System.getProperty("line.separator")+e.getMessage());
			System.exit(1);
		}
		catch (IOException e) {
			System.out.println("Unable to read line from: "+in+System.getProperty("line.separator")+e.getMessage());
			System.exit(1);
		}

		return sequences;
	}

	
	/**
	 * Takes a clustalw file (and overwrites it) and removes linebreaks from sequences
	 * 
	 * @param file
	 */
	public static void convertToOneline(String file) {
		
		File tmpIn = new File(file);
		File tmpOut = new File(System.getProperty("java.io.tmpdir"), RandomStringUtils.randomAlphanumeric(10) + ".tmp");
		try {
			BufferedReader br = new BufferedReader(new FileReader(tmpIn));
			BufferedWriter bw = new BufferedWriter(new FileWriter(tmpOut));
			
			String header = null;
			String sequence = "";
			String line;
			
			// Empty lines append nothing, so blank lines inside a record disappear.
			while((line = br.readLine()) != null) {
				
				if (line.startsWith(">")) {
					
					// write headers and sequences collected before
					if (header != null) {
						bw.write(header + System.getProperty("line.separator") + sequence + System.getProperty("line.separator"));
						header = null;
						sequence = "";
					}
					
					// save new header
					header = line;
				}
				else {
					// simply add current line to sequence
					sequence += line;
				}
			}
			// write the last record, too
			if (header != null) {
				bw.write(header + System.getProperty("line.separator") + sequence + System.getProperty("line.separator"));
			}
			
			br.close();
			bw.close();
			
			// replace file with a temporary file
			Files.move(tmpOut.toPath(), tmpIn.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			System.out.println("Unable to read/write to/from file: "+file+System.getProperty("line.separator")+e.getMessage());
			System.exit(1);
		}		
		
	}

}
