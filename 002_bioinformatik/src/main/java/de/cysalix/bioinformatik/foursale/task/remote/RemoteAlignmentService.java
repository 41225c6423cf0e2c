/*
 * Base class for remote multiple-alignment tasks. A subclass constructor must set wsdl, params and
 * webService before run is called. run turns the sequences into a SequenceML document with index
 * names, lets orderParams place it among the call arguments, and starts AsyncWebService on a new
 * thread. The result callback parses the returned alignment as FASTA, restores the original names
 * and builds a MultipleAlignment. It then fills the progress bar, and the bar's change listener
 * marks the task finished and offers to open it; any error removes the task.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.SequenceAlignmentTask;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;
import de.cysalix.bioinformatik.structure.io.FastaReader;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.AlignmentML;
import de.melvodex.techfak.bibiserv.biodom.SequenceML;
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

public abstract class RemoteAlignmentService extends SequenceAlignmentTask {
	private ArrayList<Sequence> sequences;
	/**
	 * Maps each index string sent to the service back to the sequence's own name, and is rebuilt
	 * on each run.
	 */
	private HashMap<String, String> namesMap;
	
	protected String server;
	protected URL wsdl;
	protected Object[] params;
	protected AsyncWebService webService;
	
	public RemoteAlignmentService(String name, ArrayList<Sequence> sequences) {
		super("Remote - "+name);
		this.sequences = sequences;
		this.setIndeterminate(true);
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
				// The percentage reaches exactly 1 only when resultReceived sets the value to the
				// maximum. The modal dialog blocks this listener until the user answers.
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
	public void cancel() {
		// not cancelable		
	}

	@Override
	public void start() {
		// don't self start
	}

	@Override
	public void run() {
		SequenceML sequenceML = null;
		namesMap = new HashMap<String, String>();
		try {
			sequenceML = new SequenceML();
			int num = 0;
			for(Sequence sequence : sequences) {
				String name = sequence.getName();
				// Names are replaced by their position; three sequences named a, b and c are sent
				// as 0, 1 and 2, and the map holds "0"→a, "1"→b and "2"→c.
				namesMap.put(""+num, name);
				sequenceML.appendSequence(String.valueOf(num), sequence.getSequence(),0);
				num++;
			}
		} catch (BioDOMException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this); // destroy task
			return;
		}
		
		
		try {			
			// The subclass decides the argument order; for example, one subclass puts params first
			// and the document second.
			Object[] p = orderParams(sequenceML.getDom(false), params);
			webService.setCall("request", "response", p);
			webService.registerCallback(new WebServiceCallback() { 
				@Override public void resultReceived(Document result) {
					try {
						AlignmentML alignmentML = new AlignmentML(result);										
						alignmentML.toFasta();
						FastaReader reader = new FastaReader(new StringReader(alignmentML.toFasta()));
						Sequence seq = reader.readSequence();
						ArrayList<Sequence> sequences = new ArrayList<Sequence>();						
						while(seq!=null) {
							// An id not in the map yields a null name.
							seq.setName(namesMap.get(seq.getName())); // rename seqs to original names
							sequences.add(seq);
							seq = reader.readSequence();
						}
						
						alignment = new MultipleAlignment(sequences);
						alignment.setAlphabet(SequenceAlphabet.NUCLEOTIDES);
						
						// Setting the maximum fires the change listener on the event thread, which
						// marks the task finished and shows the open prompt.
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
					FourSale.getTaskManager().removeTask(RemoteAlignmentService.this); // destroy task	
				}
				@Override public void statusCodeReceived(int statusCode, String description) {
					// Shows the status as code and text, e.g. "601: description".
					setStatusMessage(statusCode+": "+description);
				}
				@Override public void errorOccurred(String errorMsg) {
					FourSale.showErrorMessage(errorMsg);		
					FourSale.getTaskManager().removeTask(RemoteAlignmentService.this); // destroy task
				}
			});
			
			// Polling runs on its own thread, so run returns right after setup. The result arrives
			// on the event thread, the other callbacks on the polling thread.
			Thread t = new Thread(webService);
			t.start();		
		
		} catch (ServiceException e) {
			// Thrown when the submit Call cannot be created from the service description.
			e.printStackTrace();
			FourSale.showErrorMessage("Remote service is currently unavailable! We are sorry for the inconvenience.");
			FourSale.getTaskManager().removeTask(this); // destroy task
		} catch (RemoteException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(RemoteAlignmentService.this); // destroy task
		} catch (BioDOMException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(RemoteAlignmentService.this); // destroy task
		}
		
	}
	
	private void open() {
		// Called from the open button or a Yes answer in the prompt, and it removes the task after
		// showing the alignment.
		FourSale.showSequenceAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);		
	}
	
	/**
	 * Flattens n entries into an array of length 2n with each key followed by its value, in the
	 * hashtable's iteration order, which need not match insertion order; an empty table gives an
	 * empty array.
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
	 * Returns the argument array for the submit call, built from the sequence document and the
	 * subclass's params.
	 */
	protected abstract Object[] orderParams(Document doc, Object[] params);
}
