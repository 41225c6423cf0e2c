/*
 * Runs the external lara program on plain sequences and returns its output as a MultipleAlignment.
 * Construction takes the Lara folder from the "larafolder" property or asks the user for it, and
 * records a timestamp for the file names. runLara writes each sequence's toString text to an input
 * file and runs lara from that folder with its lara.params. It drains lara's output to wait for
 * it, reads the output FASTA and deletes the temporary files. The progress model is only created
 * here; the calling task moves its value.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.io.FastaReader;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.sequence.Sequence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class LocalLaraAlignment
{
	/**
	 * Folder containing the lara executable and lara.params.
	 */
	private String binaryPath;
	private int steps;
	private BoundedRangeModel rangeModel;
	private String timeStamp;
	private ArrayList<Sequence> sequences;
	
	public LocalLaraAlignment(ArrayList<Sequence> sequences) throws InvalidTaskException
	{
		this.sequences = sequences;
		// For 3 sequences this gives 3 pairs and a maximum of 4, which stays unreached until the
		// task sets it.
		steps = ((sequences.size()*sequences.size() - sequences.size())/2);
		
		rangeModel = new DefaultBoundedRangeModel();
		rangeModel.setMinimum(0);
		rangeModel.setMaximum(steps+1);
		rangeModel.setValue(0);
		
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
	 * Same folder choice as LaraStructuredAlignment, stored under the same key; returns false on
	 * cancel and throws InvalidTaskException for a folder that does not exist.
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
	
	protected MultipleAlignment runLara() throws ClustalWException
	{
		/*
		 * Write sequences in fasta format to a file
		 **/
		try
		{
			BufferedWriter w = new BufferedWriter(new FileWriter("input-"+timeStamp+".fasta"));
			for(Sequence sequence : sequences)
			{
				// Each record is the sequence's toString text followed by the platform line
				// separator.
				w.write(sequence.toString());
				w.newLine();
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
		
		// The input path is absolute, but the output path is relative to the inherited working
		// directory. Each path is one argument, whatever spaces it holds.
		String[] laraCommand = {binaryPath+File.separator+"lara", "-i", System.getProperty("user.dir")+File.separator+"input-"+timeStamp+".fasta", "-o",
				binaryPath + File.separator + "lara.params", "-w", "output-"+timeStamp+".fasta"};
		
		System.out.println(String.join(" ", laraCommand));
		
		try
		{
			// Only standard output is read; the loop ends when lara closes it.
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
			File treefile = new File("input-"+timeStamp+".dnd");
			File outfile = new File("output-"+timeStamp+".fasta");
			
			// The relative name resolves against the working directory, the same place the
			// relative -w argument points lara to.
			FastaReader reader = new FastaReader("output-"+timeStamp+".fasta");
			MultipleAlignment aln = reader.readAlignment();
			
			infile.delete();
			outfile.delete();
			// Deleting a file that does not exist only returns false.
			treefile.delete();
			
			
			return aln;
		}
		catch (FileNotFoundException e)
		{
			// LocalLara clears the stored folder on this exception.
			throw new ClustalWException("Error: Lara didn't run properly!");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			FourSale.showException(e);
		}

		// Reached after a read error that was already shown; LocalLara takes null as handled.
		return null;
	}
}
