/*
 * Wraps a Lara alignment of plain sequences as a task with a progress bar, an "open" button and a
 * prompt when it is done. The constructor builds the LocalSequenceToStructureLaraAlignment helper
 * and hands the helper's range model to the task. run() calls runLara and stores the result in the
 * inherited alignment field. On success it moves the model to its maximum; on any failure it
 * removes the task.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.sequence.Sequence;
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

public class LocalSequenceToStructureLara extends SequenceStructureAlignmentTask {
	
	private LocalSequenceToStructureLaraAlignment lara;

	private BoundedRangeModel rangeModel;

	public LocalSequenceToStructureLara(String name, ArrayList<Sequence> sequences) throws InvalidTaskException {
		super("Lara - " + name);
		// Building the helper can open a folder chooser when no "larafolder" setting exists. If
		// the user cancels the chooser, it throws InvalidTaskException and no task is made.
		lara = new LocalSequenceToStructureLaraAlignment(sequences);
		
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
				// The bar reaches 100% when run() sets the model to its maximum. The modal dialog
				// then blocks this handler until the user answers.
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

	

	public void run() {
		
		try {
			alignment = lara.runLara();
		} catch (ClustalWException e) {
			// Dropping the stored folder makes the next Lara task ask for it again, because the
			// helper only opens its chooser when the setting is missing.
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

	@Override
	public void cancel() {
	}

	@Override
	public void start() {
		
	}

	private void open(){
		// Both the finished panel's button and the dialog end here: the alignment is shown and the
		// task leaves the task manager.
		FourSale.showSequenceStructureAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);
	}
}
