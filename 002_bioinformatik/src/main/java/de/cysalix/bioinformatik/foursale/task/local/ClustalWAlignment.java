/*
 * Runs an external ClustalW binary on a list of sequences and returns the aligned sequences under
 * their original names. The constructor sets up the progress model, then takes the binary path
 * from the shared properties or asks the user for it, and records a timestamp. runClustalW writes
 * a FASTA file and runs the binary, advancing the model from its console output. It then imports
 * the .aln file the binary wrote. Every temporary file sits in the working directory and carries
 * this instance's timestamp.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.io.ClustalImporter;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ClustalWAlignment
{
	/**
	 * Absolute path of the ClustalW executable, taken from the "clustalw" property or chosen in
	 * selectBinary.
	 */
	private String binaryPath;
	/**
	 * Number of pairwise comparisons, n(n-1)/2 for n sequences; the model's maximum is one above
	 * it.
	 */
	private int steps;
	private BoundedRangeModel rangeModel;
	/**
	 * Milliseconds at construction, put into each temporary file name of this instance.
	 */
	private String timeStamp;
	private ArrayList<Sequence> sequences;
	/**
	 * Appended as one extra argument; must not be null, since runClustalW calls isEmpty on it.
	 */
	private String options;
	
	public ClustalWAlignment(ArrayList<Sequence> sequences) throws InvalidTaskException
	{		
		this(sequences, "");
	}
	
	public ClustalWAlignment(ArrayList<Sequence> sequences, String options) throws InvalidTaskException
	{
		this.sequences = sequences;
		this.options = options;
		// For 4 sequences this gives (16-4)/2 = 6 and a maximum of 7. Counting one step per pair
		// therefore stops one short of 100% until the task sets the maximum itself.
		steps = ((sequences.size()*sequences.size() - sequences.size())/2);
		
		rangeModel = new DefaultBoundedRangeModel();
		rangeModel.setMinimum(0);
		rangeModel.setMaximum(steps+1);
		rangeModel.setValue(0);
		
		// A stored path is used without checking it; only a missing one prompts the user, and
		// cancelling the chooser aborts with InvalidTaskException.
		binaryPath = FourSale.getProperties().getProperty("clustalw");
		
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
	 * Returns false on cancel and true when the chosen file exists, and throws
	 * InvalidTaskException when it does not. The choice is written to the shared properties before
	 * the existence check.
	 */
	protected boolean selectBinary() throws InvalidTaskException
	{		
		JOptionPane.showMessageDialog(FourSale.getMainWindow(), "Select your ClustalW binary");

		JFileChooser chooser = new JFileChooser();
		
		int returnVal = chooser.showOpenDialog(FourSale.getMainWindow());
		
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			binaryPath = chooser.getSelectedFile().getAbsolutePath();
			
			FourSale.getProperties().setProperty("clustalw", binaryPath);
		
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
	
	protected ArrayList<Sequence> runClustalW() throws ClustalWException
	{
		/*
		 * Write sequences in fasta format to a file
		 **/
		HashMap<String, String> namesMap = new HashMap<String, String>();
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter("input-"+timeStamp+".fasta"));
			
			int number = 0;
			// Each sequence is rewritten with its index as its name (0, 1, 2, ...), so the binary
			// sees only numbers; namesMap maps each index back to the original name, and duplicate
			// original names stay apart.
			for(Sequence sequence : sequences)
			{
				String seqName = sequence.getName();
				sequence = new Sequence(String.valueOf(number), sequence.getSequence());
				namesMap.put(String.valueOf(number), seqName);
				writer.write(sequence.toString()+"\n");
				number++;
			}
			
			
			writer.close();
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
			FourSale.showException(e1);
			// A failed write is shown here and yields null, which the task takes as an error
			// already reported.
			return null;
		}
		
		/*
		 * Run clustalw
		 */
		String[] clustalCommand;
		// On Windows the input file is passed as a plain argument, elsewhere as -infile=. Extra
		// options always come last, left out when empty.
		if(System.getProperty("os.name").toLowerCase().contains("windows"))
		{
			clustalCommand = new String[]{binaryPath, "input-"+timeStamp+".fasta", "-gapopen=0", "-gapext=0", "-outfile=output-"+timeStamp+".aln", options};
		}
		else
		{
			clustalCommand = new String[]{binaryPath, "-infile=input-"+timeStamp+".fasta", "-gapopen=0", "-gapext=0", "-outfile=output-"+timeStamp+".aln", options};
		}
		
		try
		{
			Process child = Runtime.getRuntime().exec(options.isEmpty() ? Arrays.copyOf(clustalCommand, clustalCommand.length-1) : clustalCommand);
			InputStream in = child.getInputStream();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			int currentStep = 0;
			boolean count = false;
			// After a line starting with "Aligning...", each following "Sequences" line advances
			// one step, and the first other non-empty line stops counting. Reading to the end also
			// waits until ClustalW closes its output.
			while(line!=null)
			{
				if(count)
				{
					if(line.startsWith("Sequences"))
					{
						currentStep++;
					}
					else if(line.length()>0)
					{
						count = false;
					}
					rangeModel.setValue(currentStep);
				}
				else
				{
					if(line.startsWith("Aligning..."))
					{
						count = true;
					}
				}
				line = reader.readLine();
			}
			
			in.close();
		} 
		catch (IOException e)
		{
			throw new ClustalWException("Error: Incompatible binary selected!");
		}
		
		/*
		 * Read the resulting alignment and restore the original names
		 */
		try
		{			
			File infile = new File("input-"+timeStamp+".fasta");
			File treefile = new File("input-"+timeStamp+".dnd");
			File outfile = new File("output-"+timeStamp+".aln");
			ClustalImporter ci = new ClustalImporter(new File("output-"+timeStamp+".aln"));
			
			ArrayList<Sequence> seqs = ci.importAlignment().getSequences();
			// The input, output and guide-tree files are removed only after a successful import;
			// File.delete just returns false for a file that is absent.
			infile.delete();
			outfile.delete();
			treefile.delete();
			
			for(Sequence sequence : seqs)
			{
				// The importer yields the numeric names written above, e.g. "2" becomes the name
				// of the third input sequence again.
				sequence.setName(namesMap.get(sequence.getName()));
			}
			
			return seqs;
		}
		catch (FileNotFoundException e)
		{
			// A missing output file clears the stored path (the task does so on this exception),
			// so the next task asks for the binary again.
			throw new ClustalWException("Error: ClustalW didn't run properly!");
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
		// Reached after an import error that was already shown, so the caller gets null rather
		// than an exception.
		return null;
	}
	
	
}
