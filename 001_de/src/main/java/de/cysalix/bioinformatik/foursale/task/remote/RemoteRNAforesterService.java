/*
 * Aligns RNA sequences together with their secondary structures using the remote RNAforester web
 * service, as a task in the application's task manager. run numbers the sequences, writes each
 * sequence with its structure into an RNAStructML document and starts an AsyncWebService on a new
 * thread. The callback turns the returned RNAStructAlignmentML into aligned RNA sequences,
 * restores their names and stores the resulting alignment in a field. Filling the progress bar
 * then marks the task finished and offers to open the alignment in a window. Setup failures and
 * errors reported by the poller show a message and remove the task.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.Task;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.cysalix.bioinformatik.structure.io.StructuredFastaReader;
import de.melvodex.techfak.bibiserv.biodom.RNAStructAlignmentML;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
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

public class RemoteRNAforesterService extends Task {
	protected String server;
	protected URL wsdl;
	protected Object[] params;
	protected AsyncWebService webService;
	/**
	 * Maps each numeric id sent to the service back to the sequence's original name; it is rebuilt
	 * at the start of every run.
	 */
	private HashMap<String,String> namesMap;
	private ArrayList<RNASequence> sequences;
	/**
	 * Stays null until a result has been parsed; open shows whatever it holds.
	 */
	private SequenceStructureAlignment alignment;

	public RemoteRNAforesterService(String name, ArrayList<RNASequence> sequences) {		
		super("Remote - RNAforester " + name);
		
		this.sequences = sequences;
		
		// The finished panel's button gives a second way to open the alignment after the ready
		// dialog was dismissed.
		JPanel fPanel = new JPanel();
		JButton openButton = new JButton("open - " + name);
		fPanel.add(openButton);
		fPanel.setOpaque(false);
		
		this.setFinishedPanel(fPanel);
		
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
        });
		
		// No percentage is known while polling. Only the jump to the maximum in resultReceived
		// brings percent complete to 1.0 and finishes the task.
		progressBar.setIndeterminate(true);
        progressBar.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (progressBar.getPercentComplete() == 1.0d) {
                	setFinished();
                	
                	JOptionPane pane = new JOptionPane(
							"Secondary structure prediction ready. Do you want to open it?",
							JOptionPane.QUESTION_MESSAGE,
							JOptionPane.YES_NO_OPTION);

					// The dialog is modal and this listener runs on the event thread inside the
					// poller's invokeAndWait, so the poller waits until the user answers.
					JDialog dialog = pane.createDialog(runningPanel, "Taks ready");
					dialog.setVisible(true);

					// null when the dialog was closed without choosing
					Object selectedValue = pane.getValue();
					if (selectedValue != null && selectedValue.equals(JOptionPane.YES_OPTION))
						open();
                }
            }
        });
	}

	public void cancel() {
	}

	public void start() {
	}

	public void run() {
		RNAStructML rnastructML = null;
		namesMap = new HashMap<String,String>();
		
		try {
			rnastructML = new RNAStructML();
			
			// The first sequence is sent under "0", the next under "1", and so on, keeping the
			// real names local in namesMap.
			int number = 0;
			for (RNASequence sequence : sequences) {
				String seqName = sequence.getName();
				namesMap.put(String.valueOf(number), seqName);
				
				// Each sequence first gets its own empty structure element. Its id then ties the
				// sequence and the structure appended next into one entry, so the three calls must
				// keep this order.
				String structureID = rnastructML.appendEmptyRNAStructure();
				rnastructML.appendSequence(sequence.getSequence().getSequence(), String.valueOf(number), null, null, 0, structureID);
				rnastructML.appendStructure(sequence.getStructure().getSequence(), structureID);
				number++;
			}
			
		} catch (BioDOMException e1) {
			e1.printStackTrace();
			FourSale.showException(e1);
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		
		try {
			// Used as the namespace of the service name; the WSDL itself comes from the bibiserv
			// property or its default host.
			String server = "http://bibiwsserv.techfak.uni-bielefeld.de/RNAfold/axis/RNAforesterPort";
			URL wsdl = new URL(FourSale.getProperties().getProperty("bibiserv", "http://bibiserv.techfak.uni-bielefeld.de")+"/wsdl/RNAforester.wsdl");
			webService = new AsyncWebService(server, wsdl, "RNAforesterImplementationService", "RNAforesterPort");
			// The options table is empty, so the first parameter is an empty array; the second is
			// the structured sequences' DOM.
			Object[] params = {hashtable2array(new Hashtable()), rnastructML.getDom(false)};
			webService.setCall("request", "response", params);
			webService.registerCallback(new WebServiceCallback() {
				public void identifierReceived(String identifier) {
				}

				public void resultReceived(Document result) {
					try {
						RNAStructAlignmentML rnastructAlignmentML = new RNAStructAlignmentML(result);
						// The alignment comes back as aligned dot-bracket FASTA and is read until
						// the reader returns null.
						StructuredFastaReader reader = new StructuredFastaReader(new StringReader(rnastructAlignmentML.toAlignedDotBracketFasta()));
						RNASequence rSeq = reader.readRNASequence();
						
						// Kept local; only the alignment built from it is stored.
						ArrayList<RNASequence> rnaSequences = new ArrayList<RNASequence>();
						while (rSeq != null) {
							// Restores the original names, e.g. the entry named "0" takes the
							// first input sequence's name.
							rSeq.setName(namesMap.get(rSeq.getName()));
							rnaSequences.add(rSeq);
							rSeq = reader.readRNASequence();
						}
						
						// Set before the bar is filled, because filling it runs the listener,
						// which may call open at once and needs the alignment.
						alignment = new SequenceStructureAlignment(rnaSequences);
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
				
				// Called on the polling thread when a poll throws something other than a status
				// fault, or a status cannot be read.
				public void errorOccurred(Exception e) {
					FourSale.showException(e);
					FourSale.getTaskManager().removeTask(RemoteRNAforesterService.this);
				}
				
				// Shows each reported code with its text, ending with "600: Finished" after the
				// result was handled.
				public void statusCodeReceived(int statusCode, String description) {
					setStatusMessage(statusCode + ": " + description);
				}

				public void errorOccurred(String errorMsg) {
					FourSale.showErrorMessage(errorMsg);
					FourSale.getTaskManager().removeTask(RemoteRNAforesterService.this);
					
				}
			});
			// Polling runs on its own thread so run() returns right after starting it; the result
			// arrives on the event thread, the other callbacks on the polling thread.
			Thread t = new Thread(webService);
			t.start();
			
		} catch (ServiceException e) {
			e.printStackTrace();
			// A ServiceException while building the service is shown as a plain unavailability
			// message rather than the exception.
			FourSale.showErrorMessage("Remote service is currently unavailable! We are sorry for the inconvenience.");
			FourSale.getTaskManager().removeTask(this);
		} catch (RemoteException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this);
		} catch (BioDOMException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this);
		}
	}
	
	/**
	 * Returns null if no result has been parsed yet.
	 */
	protected SequenceStructureAlignment getAlignment() {
		return alignment;
	}
	
	private void open() {
		// The window is shown before the task is dropped from the manager.
		FourSale.showSequenceStructureAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);
	}

	/**
	 * Turns a table into a flat array of alternating key and value, e.g. {a=1} gives [a, 1]. Pair
	 * order follows the table's unspecified key order, and an empty table yields an empty array.
	 */
	@SuppressWarnings("unchecked")
	protected Object[] hashtable2array(Hashtable ht) {
		Set keys = ht.keySet();
		Object[] ret = new Object[keys.size() * 2];
		int counter = 0;
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			Object key = i.next();
			ret[counter] = key;
			counter++;
			ret[counter] = ht.get(key);
			counter++;
		}
		return ret;
	}
}
