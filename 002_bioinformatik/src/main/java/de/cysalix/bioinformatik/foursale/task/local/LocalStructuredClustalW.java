/*
 * Aligns RNA sequences that carry structure by running ClustalW on an encoded form of each
 * sequence and then decoding the aligned result. The constructor turns each RNASequence into its
 * encoded Sequence and hands the list, with a matrix option, to ClustalWAlignment, whose range
 * model becomes the task's model. run() gets the aligned sequences, rebuilds RNASequences through
 * EncodedSequence and stores them as the inherited alignment. It then moves the model to its
 * maximum, which triggers the finished state and the prompt to open the result. Any failure
 * removes the task.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentTask;
import de.cysalix.bioinformatik.structure.clustal.EncodedSequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LocalStructuredClustalW extends SequenceStructureAlignmentTask {

	private BoundedRangeModel rangeModel;

	private ClustalWAlignment clustal;

	public LocalStructuredClustalW(String name, ArrayList<RNASequence> sequences) throws InvalidTaskException {

		super("ClustalW - " + name);

		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		for (RNASequence sequence : sequences) {
			seqs.add(sequence.getEncodedSequence());
		}

		clustal = new ClustalWAlignment(seqs,"-MATRIX=matrix/PAM10");
		rangeModel = clustal.getModel();
		setModel(rangeModel);

		JPanel fPanel = new JPanel();
		JButton openButton = new JButton("open");
		fPanel.add(openButton);
		setFinishedPanel(fPanel);

		openButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				open();
			}
		});

		progressBar.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// The handler fires on each model change, but only the jump to the maximum in
				// run() reaches 100%. setFinished runs before the modal dialog, which then blocks
				// until the user answers.
				if(progressBar.getPercentComplete()==1.0){
					setFinished();
					JOptionPane pane = new JOptionPane("Alignment ready. Do you want to open it?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
					JDialog dialog = pane.createDialog(runningPanel, "Taks ready");
					dialog.setVisible(true);
					Object selectedValue = pane.getValue();
					// the value is null when the dialog was closed without a choice
					if(selectedValue != null && selectedValue.equals(JOptionPane.YES_OPTION)) {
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

		ArrayList<Sequence> retSeqs = null;
		try {
			retSeqs = clustal.runClustalW();
		} catch (ClustalWException e) {
			// After a ClustalW error the stored "clustalw" setting is cleared, as the Lara tasks
			// do with their folder.
			FourSale.getProperties().remove("clustalw");
			JOptionPane.showMessageDialog(FourSale.getMainWindow(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		if(retSeqs == null) {
			// runClustalW has shown its error already
			FourSale.getTaskManager().removeTask(this);
			return;
		}


		MultipleAlignment sequenceModel = new MultipleAlignment();
		sequenceModel.setAlphabet(SequenceAlphabet.RNA);
		MultipleAlignment structureModel = new MultipleAlignment();
		structureModel.setAlphabet(SequenceAlphabet.RNA_STRUCTURE);
		
		ArrayList<RNASequence> rnaSeqs = new ArrayList<RNASequence>();

		// decode the aligned encoded sequences back into RNA sequences with structure
		EncodedSequence sequence;
		// Each returned sequence is wrapped in EncodedSequence to turn it back into an
		// RNASequence, keeping the order of the ClustalW result.
		for(Sequence rSeq :retSeqs){
			sequence = new EncodedSequence(rSeq);
			RNASequence rna = sequence.getRNASequence();
			rna.setName(rna.getName());
			rnaSeqs.add(rna);
		}

		alignment = new SequenceStructureAlignment(rnaSeqs);

		// The listener asks and opens the result on the event thread.
		SwingUtilities.invokeLater(() -> rangeModel.setValue(rangeModel.getMaximum()));

	}

	private void open(){
		// Reached from the finished panel's button or from the dialog; it shows the alignment,
		// then takes the task off the task manager.
		FourSale.showSequenceStructureAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);
	}

}
