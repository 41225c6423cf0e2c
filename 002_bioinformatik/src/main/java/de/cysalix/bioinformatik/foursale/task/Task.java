package de.cysalix.bioinformatik.foursale.task;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Base for background jobs. Each task owns a panel that shows its name, progress and status while
 * running. setFinished replaces that content.
 */
abstract public class Task implements Runnable{
	protected JPanel panel;
	protected JPanel runningPanel;
	protected JPanel finishedPanel;
	protected JLabel statusLabel;
	protected JLabel nameLabel;
	protected JProgressBar progressBar;
	protected JButton closeButton, cancelButton;
	protected String name;
	/**
	 * Both flags start false. This class only reports them; subclasses set them.
	 */
	protected boolean isRunning, isCanceled;
	
	public Task(String name) {
		this.name = name;
		panel = new JPanel();
		panel.setOpaque(false);
		FormLayout layout = new FormLayout(
	            "pref",                    // columns
	            "pref, 4dlu, pref, 4dlu, pref"); // rows
			// Rows 1, 3 and 5 hold content and are grouped to the same height. Rows 2 and 4 are
			// the 4dlu gaps.
			layout.setRowGroups(new int[][] { { 1, 3, 5 } });
	 
			PanelBuilder pb = new PanelBuilder(layout);
			pb.setDefaultDialogBorder();
			statusLabel = new JLabel();
			nameLabel = new JLabel(name);
			progressBar = new JProgressBar();
			CellConstraints cc = new CellConstraints();

			pb.add(nameLabel, cc.xy(1, 1));	        
			pb.add(progressBar, cc.xy(1, 3));
			pb.add(statusLabel, cc.xy(1, 5));	        
			runningPanel = pb.getPanel();
		
			panel.add(runningPanel);
	}

	/*
	 * Returns the name of this task
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Define the model to be used for the progress bar. This can be used to enable better monitoring of a tasks progress.
	 * @param model A model implementing a BoundedRangeModel interface, e.g. <code>DefaultBoundedRangeModel</code>
	 */
	protected void setModel(BoundedRangeModel model) {
		progressBar.setModel(model);
	}
	
	/**
	 * Set the panel displayed when task has finished.
	 * @param panel The panel to be displayed
	 */
	protected void setFinishedPanel(JPanel panel) {
		finishedPanel = panel;
	}
	
	/**
	 * Replace the contents of the task panel with the finished panel.
	 */
	protected void setFinished() {
		// setFinishedPanel must be called first, because adding a null panel fails.
		panel.removeAll();
		panel.add(finishedPanel);
		panel.revalidate();
		panel.repaint();
	}
	
	/**
	 * Enable/disable indeterminate mode
	 * @param flag
	 */
	protected void setIndeterminate(boolean flag) {
		progressBar.setIndeterminate(flag);
	}
	
	/**
	 * Set the status message of this task. It is shown in the status label of the task panel.
	 * @param message
	 */
	protected void setStatusMessage(String message) {
		statusLabel.setText(message);
	}
	
	/**
	 * Returns the status message of this task.
	 * @return the status message
	 */
	public String getStatusMessage() {
		return statusLabel.getText();
	}

	/**
	 * Check whether this task is currently running.
	 * @return True if running
	 */
	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * Check whether this task is currently canceled.
	 * @return True if canceled
	 */
	public boolean isCanceled() {
		return isCanceled;
	}
	
	/**
	 * Cancel this task.
	 */
	public abstract void cancel();
	
	/**
	 * Start the execution of this task.
	 */
	public abstract void start();
	
	/**
	 * Returns the JPanel of the task object. Can be used to display information about a task in the task manager.
	 * @return The JPanel of the task
	 */
	public JPanel getPanel() {
		return panel;
	}
}
