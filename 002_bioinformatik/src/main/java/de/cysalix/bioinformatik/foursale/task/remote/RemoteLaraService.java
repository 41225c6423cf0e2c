/*
 * Base class for remote RNA sequence-structure alignment tasks. A subclass constructor must set
 * wsdl and webService before run. run writes each sequence with its structure into an RNAStructML
 * document and submits it through the rnaStructAlignment request and response operations on a
 * polling thread. The result callback reads the returned alignment as FASTA, converts each record
 * through EncodedSequence into an RNASequence, and builds a SequenceStructureAlignment. It then
 * fills the progress bar, whose listener marks the task finished and offers to open it. Any error
 * shows a message and removes the task from the task manager.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentTask;
import de.cysalix.bioinformatik.structure.clustal.EncodedSequence;
import de.cysalix.bioinformatik.structure.io.FastaReader;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.AlignmentML;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.rpc.ServiceException;

import org.w3c.dom.Document;

public abstract class RemoteLaraService extends SequenceStructureAlignmentTask {
	private ArrayList<RNASequence> sequences;
	/**
	 * Maps each sequence name to itself, so names come back unchanged; a duplicate name keeps a
	 * single entry.
	 */
	private HashMap<String, String> namesMap;
	
	protected String server;
	protected URL wsdl;
	protected AsyncWebService webService;
	

	
	public RemoteLaraService(String name, ArrayList<RNASequence> sequences) {
		super("Remote Lara - "+name);
		this.sequences = sequences;
		JPanel fPanel = new JPanel();
		JButton openButton = new JButton("open - "+name);
		fPanel.add(openButton);
		fPanel.setOpaque(false);
		setFinishedPanel(fPanel);
		
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				open();				
			}});
		
		progressBar.setIndeterminate(true);
		
		progressBar.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// The percentage equals 1 only after resultReceived sets the bar to its maximum,
				// and the modal dialog holds this listener until it is closed.
				if(progressBar.getPercentComplete()==1) {
					setFinished();
					JOptionPane pane = new JOptionPane("Alignment ready. Do you want to open it?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
					JDialog dialog = pane.createDialog(runningPanel, "Taks ready");
					dialog.setVisible(true);
					Object selectedValue = pane.getValue();
					// the value is null when the dialog was closed without a choice
					if (selectedValue != null && selectedValue.equals(JOptionPane.YES_OPTION)) {
						open();
					}					
				}								
			}});
	}	
	
	@Override
	public void run() {
		RNAStructML rnaStructML = null;
		namesMap = new HashMap<String, String>();
		try {
			rnaStructML = new RNAStructML();
			for(RNASequence sequence : sequences) {
				String name = sequence.getName();				
				namesMap.put(name, name);
				// Each record is a name line, the bases and the dot-bracket structure, e.g.
				// ">s1\nGGAUCC\n((..))\n".
				rnaStructML.appendFromDotBracketFasta(">"+name+"\n"+sequence.getSequence()+"\n"+sequence.getStructure().getSequence()+"\n");		
			}
		} catch (BioDOMException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this); // destroy task
			return;
		} catch (IOException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this); // destroy task
			return;
		}
		
		
		try {			
			// The structure document is the sole call argument.
			Object[] params = new Object[]{rnaStructML.getDom(false)};
			webService.setCall("rnaStructAlignmentREQUEST", "rnaStructAlignmentRESPONSE", params);
			webService.registerCallback(new WebServiceCallback() { 
				@Override public void resultReceived(Document result) {
					try {
						AlignmentML alignmentML = new AlignmentML(result);										
						alignmentML.toFasta();
						FastaReader reader = new FastaReader(new StringReader(alignmentML.toFasta()));
						Sequence rSeq = reader.readSequence();
						ArrayList<RNASequence> rnaSeqs = new ArrayList<RNASequence>();	
						while(rSeq!=null) {
							// Each plain sequence read from the FASTA text is wrapped and
							// converted to an RNASequence before renaming.
							EncodedSequence sequence = new EncodedSequence(rSeq);
							RNASequence seq = sequence.getRNASequence();
							// Since the map holds only identity entries, a returned name missing
							// from it becomes null.
							seq.setName(namesMap.get(seq.getName())); // rename seqs to original names
							rnaSeqs.add(seq);
							rSeq = reader.readSequence();
						}
						
						alignment = new SequenceStructureAlignment(rnaSeqs);
						
						// Reaching the maximum triggers the listener on the event thread, which
						// marks the task finished and asks whether to open the alignment.
						progressBar.getModel().setValue(progressBar.getModel().getMaximum());

					} catch (BioDOMException e) {
						e.printStackTrace();
						FourSale.showException(e);
					} catch (IOException e) {
						e.printStackTrace();
						FourSale.showException(e);
					} catch (InvalidSequenceException e) {
						e.printStackTrace();
						FourSale.showException(e);
					}
				}
				@Override public void identifierReceived(String identifier) {}
				@Override public void errorOccurred(Exception e) {
					FourSale.showException(e);		
					FourSale.getTaskManager().removeTask(RemoteLaraService.this); // destroy task	
				}
				@Override public void statusCodeReceived(int statusCode, String description) {
					// The status line shows the code followed by its description.
					setStatusMessage(statusCode+": "+description);
				}
				@Override public void errorOccurred(String errorMsg) {
					FourSale.showErrorMessage(errorMsg);		
					FourSale.getTaskManager().removeTask(RemoteLaraService.this); // destroy task
				}
			});
			
			// Polling runs on its own thread, so run returns right after setup. The result arrives
			// on the event thread, the other callbacks on the polling thread.
			Thread t = new Thread(webService);
			t.start();		
		
		} catch (ServiceException e) {
			// Raised when the submit Call cannot be created for the port and operation.
			e.printStackTrace();
			FourSale.showErrorMessage("Remote service is currently unavailable! We are sorry for the inconvenience.");
			FourSale.getTaskManager().removeTask(this); // destroy task
		} catch (RemoteException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(RemoteLaraService.this); // destroy task
		} catch (BioDOMException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(RemoteLaraService.this); // destroy task
		}
		
	}
	
	
	/**
	 * Turns n entries into 2n slots of alternating key and value, in iteration order; an empty
	 * table gives an empty array.
	 */
	protected Object[] hashtable2array(Hashtable ht) {       
	    Set keys = ht.keySet();
	    Object[] ret = new Object[keys.size()*2];
	    int counter = 0;
	    for (Iterator i = keys.iterator(); i.hasNext(); ) {
	        Object key = i.next();
	        ret[counter] = key;
	        counter++;
	        ret[counter] = ht.get(key);
	        counter++;
	    }


	    return ret;
	}
	
	/**
	 * Subclasses supply an argument array for a document and parameters.
	 */
	protected abstract Object[] orderParams(Document doc, Object[] params);
	
	private void open() {
		// Shows the alignment in its own window and then removes the task, whether opened from the
		// button or the prompt.
		FourSale.showSequenceStructureAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);		
	}
	

	
	/**
	 * Empty, so the running remote job cannot be cancelled from the task.
	 */
	@Override
	public void cancel() {
	}

	/**
	 * Empty, so start does not begin the work; only a direct call to run starts it.
	 */
	@Override
	public void start() {
	}
	
}
