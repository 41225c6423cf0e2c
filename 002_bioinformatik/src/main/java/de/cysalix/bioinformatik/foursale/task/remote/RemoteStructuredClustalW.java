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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.rpc.ServiceException;

import org.w3c.dom.Document;

/**
 * 4SALE alignment through the remote ClustalW web service: the RNA sequences are sent in their
 * encoded form, and the aligned result is decoded into a sequence-structure alignment.
 */
public class RemoteStructuredClustalW extends SequenceStructureAlignmentTask {
	private ArrayList<RNASequence> sequences;
	private HashMap<String, String> namesMap;
	private AsyncWebService webService;

	public RemoteStructuredClustalW(String name, ArrayList<RNASequence> sequences) throws ServiceException {
		super("ClustalW - " + name);
		this.sequences = sequences;

		URL wsdl = null;
		try {
			wsdl = new URL(FourSale.getProperties().getProperty("bibiserv", "http://bibiserv.techfak.uni-bielefeld.de")+"/wsdl/ClustalW.wsdl");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			FourSale.showException(e);
		}
		webService = new AsyncWebService("http://bibiwsserv.techfak.uni-bielefeld.de/ClustalW/axis/ClustalWPort",
				wsdl, "ClustalWImplementationService", "ClustalWPort");

		JPanel fPanel = new JPanel();
		JButton openButton = new JButton("open");
		fPanel.add(openButton);
		setFinishedPanel(fPanel);

		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				open();
			}
		});

		// The service reports no progress, so the bar stays indeterminate until the result
		// arrives.
		progressBar.setIndeterminate(true);

		progressBar.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (progressBar.getPercentComplete() == 1.0) {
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
			}
		});
	}

	@Override
	public void cancel() {
	}

	@Override
	public void start() {
	}

	public void run() {
		SequenceML sequenceML = null;
		// Sequences are sent under their index as name, and namesMap maps each index back to the
		// original name.
		namesMap = new HashMap<String, String>();
		try {
			sequenceML = new SequenceML();
			int num = 0;
			for (RNASequence sequence : sequences) {
				namesMap.put(String.valueOf(num), sequence.getName());
				sequenceML.appendSequence(String.valueOf(num), sequence.getEncodedSequence().getSequence(), 1);
				num++;
			}
		} catch (BioDOMException e) {
			e.printStackTrace();
			FourSale.showException(e);
		}

		try {
			// The options of the local 4SALE alignment: both gap penalties 0 and the matrix of the
			// encoded letters, sent before the sequence document as for the plain remote ClustalW.
			Object[] params = {new Object[]{"GAPOPEN", 0, "GAPEXT", 0, "MATRIX", "matrix/PAM10"}, sequenceML.getDom(false)};
			webService.setCall("request", "response", params);
			webService.registerCallback(new WebServiceCallback() {
				public void identifierReceived(String identifier) {
				}

				public void resultReceived(Document result) {
					try {
						AlignmentML alignmentML = new AlignmentML(result);
						FastaReader reader = new FastaReader(new StringReader(alignmentML.toFasta()));
						Sequence rSeq = reader.readSequence();
						ArrayList<RNASequence> rnaSeqs = new ArrayList<RNASequence>();
						while (rSeq != null) {
							// decode the aligned encoded row back into sequence and structure
							RNASequence rna = new EncodedSequence(rSeq).getRNASequence();
							rna.setName(namesMap.get(rna.getName())); // rename seqs to original names
							rnaSeqs.add(rna);
							rSeq = reader.readSequence();
						}

						alignment = new SequenceStructureAlignment(rnaSeqs);

						// Setting the maximum triggers the change listener, which finishes the
						// task and offers to open the alignment.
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

				public void errorOccurred(Exception e) {
					FourSale.showException(e);
					FourSale.getTaskManager().removeTask(RemoteStructuredClustalW.this); // destroy task
				}

				public void statusCodeReceived(int statusCode, String description) {
					setStatusMessage(statusCode + ": " + description);
				}

				public void errorOccurred(String errorMsg) {
					FourSale.showErrorMessage(errorMsg);
					FourSale.getTaskManager().removeTask(RemoteStructuredClustalW.this); // destroy task
				}
			});

			// Polling runs on its own thread, so run returns right after setup.
			Thread t = new Thread(webService);
			t.start();

		} catch (ServiceException e) {
			e.printStackTrace();
			FourSale.showErrorMessage("Remote service is currently unavailable! We are sorry for the inconvenience.");
			FourSale.getTaskManager().removeTask(this); // destroy task
		} catch (RemoteException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this); // destroy task
		} catch (BioDOMException e) {
			e.printStackTrace();
			FourSale.showException(e);
			FourSale.getTaskManager().removeTask(this); // destroy task
		}
	}

	private void open() {
		FourSale.showSequenceStructureAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);
	}
}
