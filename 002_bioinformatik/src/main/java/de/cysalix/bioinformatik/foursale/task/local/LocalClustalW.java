/*
 * Task that runs ClustalWAlignment and offers its result from the task list. The constructor hands
 * the aligner's progress model to the task. run blocks on the external binary, wraps the returned
 * sequences in a MultipleAlignment and then sets the model to its maximum on the event thread.
 * Reaching 100% triggers setFinished and the prompt to open, and opening removes the task.
 */
package de.cysalix.bioinformatik.foursale.task.local;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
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

public class LocalClustalW extends SequenceAlignmentTask
{
	private ClustalWAlignment clustal;
	private BoundedRangeModel rangeModel;
	
	public LocalClustalW(String name, ArrayList<Sequence> sequences) throws InvalidTaskException
	{
		super("ClustalW - "+name);
		
		// When no binary is stored and the user cancels the chooser, InvalidTaskException leaves
		// this constructor before any panel is built.
		clustal = new ClustalWAlignment(sequences);
		rangeModel = clustal.getModel();
		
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
				// Fires on every progress change but acts only at 100%, which run sets once the
				// alignment is stored.
				if(progressBar.getPercentComplete()==1.0)
				{
					setFinished();
					
					JOptionPane pane = new JOptionPane("Alignment ready. Do you want to open it?", JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
					JDialog dialog = pane.createDialog(runningPanel, "Taks ready");
					// The modal dialog blocks the event thread until answered; closing it leaves
					// the value null, and the task then waits for the open button.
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
		ArrayList<Sequence> seqs = null;
		
		try
		{
			seqs = clustal.runClustalW();
		} catch (ClustalWException e)
		{
			FourSale.getProperties().remove("clustalw");
			JOptionPane.showMessageDialog(FourSale.getMainWindow(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		if(seqs == null)
		{
			// runClustalW has shown its error already
			FourSale.getTaskManager().removeTask(this);
			return;
		}
		

		
		alignment = new MultipleAlignment(seqs);
		// The alphabet is set to RNA whatever the input sequences are.
		alignment.setAlphabet(SequenceAlphabet.RNA);
		
		// This fires the listener above, on the event thread, which finishes the task and offers to
		// open the alignment.
		SwingUtilities.invokeLater(() -> rangeModel.setValue(rangeModel.getMaximum()));
	}
	
	public void cancel()
	{
		
	}

	/**
	 * Shared by the prompt and the open button: shows the alignment, then removes the task.
	 */
	private void open()
	{
		FourSale.showSequenceAlignmentWindow("Task", getAlignment());
		FourSale.getTaskManager().removeTask(this);
	}
}
