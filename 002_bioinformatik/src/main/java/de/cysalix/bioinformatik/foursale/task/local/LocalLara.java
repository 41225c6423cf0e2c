/*
 * Task that runs LocalLaraAlignment and offers its result. The constructor hands the aligner's
 * progress model to the task. run blocks on lara, stores the returned MultipleAlignment and sets
 * the model to its maximum on the event thread. That value triggers setFinished and the prompt to
 * open, and opening shows the alignment and removes the task.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.InvalidTaskException;
import de.cysalix.bioinformatik.foursale.task.SequenceAlignmentTask;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;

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

public class LocalLara extends SequenceAlignmentTask
{
	private LocalLaraAlignment lara;
	private BoundedRangeModel rangeModel;
	
	public LocalLara(String name, ArrayList<Sequence> sequences) throws InvalidTaskException
	{
		super("Lara - "+name);
		
		// Asks for the Lara folder when none is stored; cancelling throws InvalidTaskException out
		// of this constructor.
		lara = new LocalLaraAlignment(sequences);
		rangeModel = lara.getModel();
		
		setModel(rangeModel);
		
		JPanel fPanel = new JPanel();
		final JButton openButton = new JButton("open");
		
		fPanel.add(openButton);
		setFinishedPanel(fPanel);

		openButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				open();
			}
		});
		
		progressBar.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Only the full value set by run counts as done, since runLara never advances the
				// model in between.
				if(progressBar.getPercentComplete()==1.0)
				{
					setFinished();
					
					JOptionPane pane = new JOptionPane("Alignment ready. Do you want to open it?", JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
					JDialog dialog = pane.createDialog(runningPanel, "Taks ready");
					dialog.setVisible(true);
					Object selectedValue = pane.getValue();
					if (selectedValue != null && selectedValue.equals(JOptionPane.YES_OPTION))
					{
						open();
					}
				}
			}
		});
		
	}

	public void start()
	{
		
	}
	
	public void run()
	{
		try
		{
			// runLara returns null after an error it has already shown, and throws when the
			// process cannot be read or writes no output file.
			alignment = lara.runLara();
		} catch (ClustalWException e)
		{
			// Clearing "larafolder" makes the next Lara task ask for the folder again.
			FourSale.getProperties().remove("larafolder");
			JOptionPane.showMessageDialog(FourSale.getMainWindow(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		if(alignment == null)
		{
			// runLara has shown its error already
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		
		// The result is marked as RNA in every case.
		alignment.setAlphabet(SequenceAlphabet.RNA);
		
		// This fires the listener above, on the event thread, which marks the task finished and
		// offers to open it.
		SwingUtilities.invokeLater(() -> rangeModel.setValue(rangeModel.getMaximum()));
	}
	
	public void cancel()
	{
		
	}

	private void open()
	{
		FourSale.showSequenceAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);
	}
}
