/*
 * Runs the external Lara program on a list of sequences and reads its aligned output back as a
 * SequenceStructureAlignment. The constructor sizes a progress model from the number of sequence
 * pairs, takes the Lara folder from the "larafolder" setting or from the user, and fixes a
 * millisecond time stamp that names the temporary files. runLara writes the input FASTA file,
 * starts Lara and drains its output, then parses the output file and deletes both files. Failures
 * tied to the binary or a missing result become ClustalWException; other read errors are shown and
 * give null.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceReader;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class LocalSequenceToStructureLaraAlignment {


	private String binaryPath;
	private int steps;

	private BoundedRangeModel rangeModel;

	private String timeStamp;
	private ArrayList<Sequence> sequences;

	public LocalSequenceToStructureLaraAlignment(ArrayList<Sequence> sequences) throws InvalidTaskException {
		
		this.sequences = sequences;

		// one step per pair of sequences
		steps = ((sequences.size()*sequences.size())-sequences.size())/2;

		rangeModel = new DefaultBoundedRangeModel();
		rangeModel.setMinimum(0);
		// For n sequences, steps is n(n-1)/2. For example, 4 sequences give (16-4)/2 = 6, so the
		// maximum is 7.
		rangeModel.setMaximum(steps+1);
		rangeModel.setValue(0);

		binaryPath = FourSale.getProperties().getProperty("larafolder");

		if(binaryPath==null){
			if(!selectBinary()){
				throw new InvalidTaskException();
			}
		} 
		timeStamp = String.valueOf(System.currentTimeMillis());

	}

	public BoundedRangeModel getModel() {
		return rangeModel;
	}

	/**
	 * Returns false only when the chooser is cancelled. An approved folder that does not exist
	 * throws InvalidTaskException instead.
	 */
	protected boolean selectBinary() throws InvalidTaskException {
		JOptionPane.showMessageDialog(FourSale.getMainWindow(), "Select your Lara folder");
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(FourSale.getMainWindow());
		if(returnVal==JFileChooser.APPROVE_OPTION){
			binaryPath = chooser.getSelectedFile().getAbsolutePath();
			FourSale.getProperties().setProperty("larafolder", binaryPath);
			if(!new File(binaryPath).exists()){
				throw new InvalidTaskException();
			}
		} else {
			return false;
		}
		return true;
	}


	protected SequenceStructureAlignment runLara() throws ClustalWException {
		try {
			// The input file is written to the working directory, so the command names it through
			// user.dir. A write failure is reported, and Lara is not started.
			BufferedWriter w = new BufferedWriter(new FileWriter("input-"+timeStamp+".fasta"));
			for (Sequence sequence : sequences) {
				w.write(sequence.toString());
				w.newLine();
				w.flush();
			}
			w.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			FourSale.showException(e1);
			return null;
		}

		// Passing an array to exec starts Lara without a shell, so each path stays a single
		// argument. The output name is relative, and the child inherits this JVM's working
		// directory, so the file lands where it is read back below.
		String[] laraCommand = {binaryPath+File.separator+"lara", "-i", System.getProperty("user.dir")+File.separator+"input-"+timeStamp+".fasta", "-o", binaryPath+File.separator+"lara.params", "-w", "output-"+timeStamp+".fasta", "-c"};
		System.out.println(String.join(" ", laraCommand));

		try {
			Process child = Runtime.getRuntime().exec(laraCommand);
			InputStream in = child.getInputStream();
			BufferedReader reader = new BufferedReader (new InputStreamReader(in));
			String line = "";

			// Reading to the end of the stream lasts until Lara closes its standard output,
			// normally when it exits. Draining the stream also keeps Lara from blocking on a full
			// pipe.
			line=reader.readLine();
			int currentStep = 0;
			boolean count = false;
			// consume Lara's output until the process finishes
			while(line!=null){
				line = reader.readLine();
			}
			in.close();
		}catch(IOException e){
			// This is also reached when exec cannot start the file, for example when lara is
			// missing from the folder or cannot be executed.
			throw new ClustalWException("Error: Incompatible binary selected!");
		}

		try{
			File infile = new File("input-"+timeStamp+".fasta");
			File outfile = new File("output-"+timeStamp+".fasta");

			BufferedReader br = new BufferedReader(new FileReader(new File("output-"+timeStamp+".fasta")));
			FastaStructuredSequenceReader r = new FastaStructuredSequenceReader(br);
			RNASequence s = r.readRNASequence();
			ArrayList<RNASequence> seqs = new ArrayList<RNASequence>(sequences.size());

			while(s!=null){
				seqs.add(s);
				s = r.readRNASequence();
			}
			br.close();

			// The temporary files are deleted only after a successful parse; the error paths leave
			// them in place.
			infile.delete();
			outfile.delete();

			return new SequenceStructureAlignment(seqs);
		} catch (FileNotFoundException e) {
			// A missing output file means Lara produced no result. It is passed up as
			// ClustalWException, which makes the task forget the Lara folder.
			throw new ClustalWException("Error: Lara didn't run properly!");
		} catch (IOException e) {
			e.printStackTrace();
			FourSale.showException(e);
		} catch (InvalidSequenceException e) {
			e.printStackTrace();
			FourSale.showException(e);
		}

		// Reached after an IOException or InvalidSequenceException has been shown; the caller
		// treats null as already reported.
		return null;

	}

}
