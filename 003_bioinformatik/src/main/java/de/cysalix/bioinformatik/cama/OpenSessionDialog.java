/*
 * Shows a small non-modal dialog with an indeterminate progress bar while a SwingWorker reads a
 * serialized CAMAConfiguration from a file in the background. The constructor only builds the
 * window and stores the file. showModal makes the dialog visible and then starts the worker, and
 * the worker's done method hides the dialog whether the read succeeded or failed. getConfiguration
 * blocks on the worker and rethrows any read or cast failure as an ExecutionException. It depends
 * on showModal having run first, because the worker field stays null until then.
 */
package de.cysalix.bioinformatik.cama;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class OpenSessionDialog extends JDialog
{
	private OpenSessionWorker worker;
	private File file;
	
	class OpenSessionWorker extends SwingWorker<CAMAConfiguration, Void>
	{
		private File file;
		
		public OpenSessionWorker(File file)
		{
			this.file = file;
		}
		
		protected CAMAConfiguration doInBackground() throws Exception
		{
			try (FileInputStream fis = new FileInputStream(file);
					ObjectInputStream in = new ObjectInputStream(fis)) // frees associated resources
			{
				// The cast fails with ClassCastException if the file holds another type, and get
				// reports that failure.
				return (CAMAConfiguration)in.readObject();
			}
		}
		
		public void done()
		{
			OpenSessionDialog.this.setVisible(false);
		}
	}
	
	public OpenSessionDialog(JFrame frame, File file)
	{
		super(frame, false); // not modal
		
		// Closing from the window frame is disabled, so the dialog goes away only when the worker
		// finishes.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		((JComponent)contentPane).setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		
		JLabel label = new JLabel("Loading CAMA session ...");
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		
		contentPane.add(label, BorderLayout.NORTH);
		contentPane.add(progressBar, BorderLayout.SOUTH);
		
		this.setSize(250,100);
		this.setResizable(false);
		this.setLocationRelativeTo(null);
		
		this.file = file;
	}
	
	public void showModal()
	{
		this.setVisible(true);
		
		worker = new OpenSessionWorker(file);
		worker.execute();
	}
	
	/**
	 * Returns the configuration parsed from the session file.
	 * @return the configuration parsed from the session file.
	 * @throws InterruptedException 
	 * @throws ExecutionException 
	 */
	public CAMAConfiguration getConfiguration() throws InterruptedException, ExecutionException
	{
		return worker.get();
	}

}
