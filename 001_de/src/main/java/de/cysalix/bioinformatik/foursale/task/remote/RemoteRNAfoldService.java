/*
 * Runs RNAfold secondary structure prediction on a remote web service as a task in the
 * application's task manager. run numbers the input sequences, packs them into a SequenceML
 * document and hands it to an AsyncWebService running on a new thread. The callback parses the
 * returned RNAStructML into RNA sequences and restores their names, then fills the progress bar.
 * Filling the bar fires the change listener, which marks the task finished and offers to open the
 * result; open shows an alignment window and removes the task. Failures before polling starts, and
 * errors reported by the poller, show the error and remove the task.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.StructurePredictionTask;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.cysalix.bioinformatik.structure.io.StructuredFastaReader;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;
import de.melvodex.techfak.bibiserv.biodom.SequenceML;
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

public class RemoteRNAfoldService extends StructurePredictionTask {
	protected String server;
	protected URL wsdl;
	protected Object[] params;
	protected AsyncWebService webService;
	/**
	 * Maps the numeric ids sent to the service back to the original sequence names; it is rebuilt
	 * on each run.
	 */
	private HashMap<String,String> namesMap;
	protected ArrayList<Sequence> sequences;

	public RemoteRNAfoldService(String name, ArrayList<Sequence> sequences) {
		super("Remote - RNAfold " + name);
		
		this.sequences = sequences;
		
		// The finished panel's button opens the result, so it can still be opened after the dialog
		// below was declined.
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
		
		// The bar shows no real progress while polling. resultReceived sets it to its maximum, and
		// that is the only change the listener acts on.
		progressBar.setIndeterminate(true);
        progressBar.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (progressBar.getPercentComplete() == 1.0d) {
                	setFinished();
                	
                	JOptionPane pane = new JOptionPane(
							"Secondary structure prediction ready. Do you want to open it?",
							JOptionPane.QUESTION_MESSAGE,
							JOptionPane.YES_NO_OPTION);

					// createDialog gives a modal dialog, so this blocks until the user answers.
					// Because the result callback runs on the event thread via invokeAndWait, the
					// polling thread also waits here before it reports Finished.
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
		SequenceML sequenceML = null;
		namesMap = new HashMap<String,String>();
		
		try {
			sequenceML = new SequenceML();
			// Ids are list positions as strings: the first sequence is sent as "0", the second as
			// "1", and namesMap records which name each id stands for.
			int number = 0;
			for (Sequence sequence : sequences) {
				String seqName = sequence.getName();
				namesMap.put(String.valueOf(number), seqName);
				
				sequenceML.appendSequence(String.valueOf(number), sequence.getSequence(), 0);
				number++;
			}
			
		} catch (BioDOMException e1) {
			// This fails before any service contact, so the task is dropped at once.
			e1.printStackTrace();
			FourSale.showException(e1);
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		
		try {
			// The endpoint URL serves as the service namespace. The WSDL location comes from the
			// bibiserv property, with the default host used when the property is absent.
			String server = "http://bibiwsserv.techfak.uni-bielefeld.de/RNAfold/axis/RNAfoldPort";
			URL wsdl = new URL(FourSale.getProperties().getProperty("bibiserv", "http://bibiserv.techfak.uni-bielefeld.de")+"/wsdl/RNAfold.wsdl");
			webService = new AsyncWebService(server, wsdl, "RNAfoldImplementationService", "RNAfoldPort");
			// hashtable2array returns an empty array for the empty table, so the first parameter
			// carries no options; the second is the sequences' DOM.
			Object[] params = {hashtable2array(new Hashtable()), sequenceML.getDom(false)};
			// "request" submits the job and "response" is polled with the returned id, as
			// AsyncWebService.run expects.
			webService.setCall("request", "response", params);
			webService.registerCallback(new WebServiceCallback() {
				public void identifierReceived(String identifier) {
				}

				public void resultReceived(Document result) {
					try {
						RNAStructML rnastructML = new RNAStructML(result);
						
						System.out.println(rnastructML.toString());
						
						// The structures are turned into dot-bracket FASTA text and read back one
						// sequence at a time until the reader returns null.
						StructuredFastaReader reader = new StructuredFastaReader(new StringReader(rnastructML.toDotBracketFasta()));
						RNASequence rSeq = reader.readRNASequence();
						
						// The list is replaced rather than appended to, so each result starts
						// fresh.
						rnaSequences = new ArrayList<RNASequence>();
						while (rSeq != null) {
							// The service echoes the numeric ids as names; this swaps each one
							// back, e.g. "1" becomes the second input sequence's name.
							rSeq.setName(namesMap.get(rSeq.getName()));
							rnaSequences.add(rSeq);
							rSeq = reader.readRNASequence();
						}
						
						
						// This fires the change listener above, which finishes the task and asks
						// whether to open it. On a parse error this line is skipped and the task
						// stays unfinished.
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
				
				// Runs on the polling thread, unlike resultReceived.
				public void errorOccurred(Exception e) {
					FourSale.showException(e);
					FourSale.getTaskManager().removeTask(RemoteRNAfoldService.this);
				}
				
				// Shows each poll's outcome, such as "601: description", and finally "600:
				// Finished".
				public void statusCodeReceived(int statusCode, String description) {
					setStatusMessage(statusCode + ": " + description);
				}

				public void errorOccurred(String errorMsg) {
					FourSale.showErrorMessage(errorMsg);
					FourSale.getTaskManager().removeTask(RemoteRNAfoldService.this);
					
				}
			});
			// Polling runs on its own thread so run() returns right after starting it; the result
			// arrives on the event thread, the other callbacks on the polling thread.
			Thread t = new Thread(webService);
			t.start();
			
		} catch (ServiceException e) {
			e.printStackTrace();
			FourSale.showException(e);
			// These failures happen before the polling thread starts, so the task is removed here.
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
	
	private void open() {
		// Builds the alignment from the sequences the task exposes, then drops the task from the
		// manager.
		SequenceStructureAlignment alignment = new SequenceStructureAlignment(getSequences());
		FourSale.showSequenceStructureAlignmentWindow("Task", alignment);
		FourSale.getTaskManager().removeTask(this);
	}

	/**
	 * Flattens a table into alternating key and value entries. For example, {a=1, b=2} gives [a,
	 * 1, b, 2] or [b, 2, a, 1], since Hashtable key order is unspecified. The array is twice the
	 * key count, so every slot is filled, and an empty table gives an empty array.
	 */
	@SuppressWarnings("unchecked")
	private static Object[] hashtable2array(Hashtable ht) {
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
