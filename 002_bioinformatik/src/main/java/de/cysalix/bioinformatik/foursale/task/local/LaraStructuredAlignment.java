/*
 * Runs the external lara program on RNA sequences with structure and returns the result as a
 * SequenceStructureAlignment. The constructor takes the Lara folder from the "larafolder" property
 * or asks the user for it, and records a timestamp. runLara writes the input FASTA and runs lara
 * from that folder with its lara.params file. It waits for lara by draining its output, then reads
 * the written FASTA back. The progress model is built as in the ClustalW runner, but runLara never
 * changes its value.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceReader;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceWriter;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.BufferedReader;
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

public class LaraStructuredAlignment
{
	/**
	 * Folder holding the lara executable and lara.params, not the executable itself.
	 */
	private String binaryPath;
	private int steps;
	private BoundedRangeModel rangeModel;
	private String timeStamp;
	private ArrayList<RNASequence> sequences;
	
	public LaraStructuredAlignment(ArrayList<RNASequence> sequences) throws InvalidTaskException
	{
		this.sequences = sequences;
		// For 5 sequences this gives 10 pairs and a maximum of 11; since runLara never moves the
		// value, only a caller can bring the bar to 100%.
		steps = ((sequences.size()*sequences.size() - sequences.size())/2);
		
		rangeModel = new DefaultBoundedRangeModel();
		rangeModel.setMinimum(0);
		rangeModel.setMaximum(steps+1);
		rangeModel.setValue(0);
		
		// Uses the same "larafolder" key as LocalLaraAlignment, so a folder chosen through either
		// class is reused by both.
		binaryPath = FourSale.getProperties().getProperty("larafolder");
		
		if(binaryPath==null)
		{
			if(!selectBinary())
			{
				throw new InvalidTaskException();
			}
		}
		
		this.timeStamp = String.valueOf(System.currentTimeMillis());
	}
	
	public BoundedRangeModel getModel()
	{
		return rangeModel;
	}
	
	/**
	 * Directory chooser; returns false on cancel and true if the chosen folder exists, and
	 * otherwise throws InvalidTaskException after storing the path.
	 */
	protected boolean selectBinary() throws InvalidTaskException
	{		
		JOptionPane.showMessageDialog(FourSale.getMainWindow(), "Select your Lara folder");

		JFileChooser chooser = new JFileChooser();
		
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int returnVal = chooser.showOpenDialog(FourSale.getMainWindow());
		
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			binaryPath = chooser.getSelectedFile().getAbsolutePath();
			
			FourSale.getProperties().setProperty("larafolder", binaryPath);
		
			if(!new File(binaryPath).exists())
			{
				throw new InvalidTaskException();
			}
			else
			{
				return true;
			}
		}
		return false;
	}
	
	protected SequenceStructureAlignment runLara() throws ClustalWException
	{
		/*
		 * Write sequences in fasta format to a file
		 **/
		try
		{
			FastaStructuredSequenceWriter w = new FastaStructuredSequenceWriter(new FileWriter("input-"+timeStamp+".fasta"));
			for(RNASequence sequence : sequences)
			{
				// Each record is written in the writer's structured FASTA form and flushed before
				// the next one.
				w.writeRNASequence(sequence);
				w.flush();
			}
			
			w.close();
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
			FourSale.showException(e1);
			return null;
		}
		
		// The input path is absolute via user.dir, but the output path is relative. The child
		// inherits the JVM's working directory, which is where the output is read back.
		// Each path is one argument, whatever spaces it holds.
		String[] laraCommand = {binaryPath+File.separator+"lara", "-i", System.getProperty("user.dir")+File.separator+"input-"+timeStamp+".fasta", "-o",
				binaryPath + File.separator + "lara.params", "-w", "output-"+timeStamp+".fasta"};
		
		// Prints the command joined with spaces for inspection only; the argument array itself is
		// what gets run.
		System.out.println(String.join(" ", laraCommand));
		
		try
		{
			// Only standard output is read; reading it to its end blocks until lara closes it.
			Process child = Runtime.getRuntime().exec(laraCommand);
			InputStream in = child.getInputStream();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			int currentStep = 0;
			boolean count = false;
			// consume the output until lara has finished
			while(line!=null)
			{
				line = reader.readLine();
			}
			
			in.close();
		} 
		catch (IOException e)
		{
			throw new ClustalWException("Error: Incompatible binary selected!");
		}
		
		/*
		 * Read the resulting alignment
		 */
		try
		{			
			File infile = new File("input-"+timeStamp+".fasta");
			File outfile = new File("output-"+timeStamp+".fasta");
			BufferedReader br;
			br = new BufferedReader(new FileReader(new File("output-"+timeStamp+".fasta")));

			FastaStructuredSequenceReader r = new FastaStructuredSequenceReader(br);	
			
			RNASequence s = r.readRNASequence();
			
	        // Records are read until readRNASequence returns null; the list is presized to the
	        // input count but grows if more come back.
	        ArrayList<RNASequence> seqs = new ArrayList<RNASequence>(sequences.size());
	        
	        while(s != null)
	        {
	        	seqs.add(s);
	        	s = r.readRNASequence();
	        }
	        br.close();

			// The temporary files are deleted only after the output was read completely; an
			// exception before this point leaves them in the working directory.
			infile.delete();
			outfile.delete();
			
			return new SequenceStructureAlignment(seqs);
		}
		catch (FileNotFoundException e)
		{
			// A missing output file is reported as ClustalWException, the same type the ClustalW
			// runner throws.
			throw new ClustalWException("Error: Lara didn't run properly!");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			FourSale.showException(e);
		}
		catch (InvalidSequenceException e)
		{
			e.printStackTrace();
			FourSale.showException(e);
		}
		return null;
	}
}
