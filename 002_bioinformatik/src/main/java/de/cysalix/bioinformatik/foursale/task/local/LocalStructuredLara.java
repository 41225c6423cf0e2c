/*
 * Runs Lara on RNA sequences that carry structure, through LaraStructuredAlignment, as a task with
 * a progress bar, an "open" button and a prompt when done. The helper's range model is handed to
 * the task. run() stores the result of runLara in the inherited alignment field. On success it
 * sets the model to its maximum, so the progress bar listener marks the task finished and offers
 * to open the alignment; any failure removes the task.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentTask;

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

public class LocalStructuredLara extends SequenceStructureAlignmentTask {


	private BoundedRangeModel rangeModel;
	private LaraStructuredAlignment lara;

	public LocalStructuredLara(String name, ArrayList<RNASequence> sequences) throws InvalidTaskException {

		super("Lara - " + name);

		// Building the helper may throw InvalidTaskException, which the constructor passes on, so
		// no task is made.
		lara = new LaraStructuredAlignment(sequences);
		rangeModel = lara.getModel();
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

		try {
			alignment = lara.runLara();
		} catch (ClustalWException e) {
			// Removing the "larafolder" setting also affects LocalSequenceToStructureLara, whose
			// helper asks for the folder again when the setting is missing.
			FourSale.getProperties().remove("larafolder");
			JOptionPane.showMessageDialog(FourSale.getMainWindow(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		if(alignment == null) {
			// runLara has shown its error already
			FourSale.getTaskManager().removeTask(this);
			return;
		}

		// The listener asks and opens the result on the event thread.
		SwingUtilities.invokeLater(() -> rangeModel.setValue(rangeModel.getMaximum()));
		
	}

	private void open(){
		// Reached from the button or the dialog; it shows the alignment, then removes the task.
		FourSale.showSequenceStructureAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);
	}

}
