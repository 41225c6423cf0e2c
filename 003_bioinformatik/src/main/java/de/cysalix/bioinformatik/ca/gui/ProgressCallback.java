package de.cysalix.bioinformatik.ca.gui;

/**
 * This interface should be used by long running method calls 
 * to provide callback information about their progress
 * 
 */
public interface ProgressCallback {
	/**
	 * Called when the progress is updated
	 * @param current The current value
	 * @param total The maximum value
	 * @param done Indicates if the process is finished
	 */
	void progress(int current, int total, boolean done);
	
	/**
	 * Called when the process was canceled
	 * @param e The exception that caused the cancellation
	 */
	void canceled(Exception e);
}
