package de.cysalix.bioinformatik.cama;

import de.cysalix.bioinformatik.cama.hmm.FisherScoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FisherScoringParameterDialog extends JDialog
{
	/**
	 * Threads for calculations dropbox
	 */
	private JComboBox threadComboBox;
	
	/**
	 * Fisher Score calculation dropbox
	 */
	private JComboBox fisherScoreComboBox;
	
	/**
	 * The parameters
	 */
	private FisherScoring.FisherScoringParameters parameters;
	
	private int result = CANCELED_OPTION;
	/**
	 * Result when the dialog was confirmed
	 */
	public static int CONFIRMED_OPTION = 0;
	/**
	 * Result when the dialog was canceled
	 */
	public static int CANCELED_OPTION = 1;
	
	/**
	 * Constructs this dialog
	 * @param frame the parent frame
	 */
	public FisherScoringParameterDialog(JFrame frame)
	{
		super(frame, true);
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout());
		
		parameters = new FisherScoring.FisherScoringParameters()
		{
			public FisherScoring.LogStrategy getLogStrategy()
			{
				return fisherScoreComboBox.getSelectedIndex() == 0 ? new FisherScoring.LogStrategyExact() : new FisherScoring.LogStrategyFast();
			}
		};
		
		this.setTitle("FisherScoring Parameters");
		
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridLayout(2,2));
		
		final String[] threadOptions = {"1","2","3","4","5","6","7","8"};
		final String[] fisherOptions = {"Use exact method","Use fast method"};
		
		// Threads
		JLabel threadLabel = new JLabel("Maximum number of threads:");
		contentPanel.add(threadLabel);
		threadComboBox = new JComboBox(threadOptions);
		threadComboBox.setSelectedIndex(Math.min(7,Runtime.getRuntime().availableProcessors()-1));
		contentPanel.add(threadComboBox);
		
		// Fisher score calculation
		JLabel fisherLabel = new JLabel("Fisher score calculation:");
		contentPanel.add(fisherLabel);
		fisherScoreComboBox = new JComboBox(fisherOptions);
		fisherScoreComboBox.setSelectedIndex(1);
		contentPanel.add(fisherScoreComboBox);
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		// add the OK / Cancel buttons.
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new java.awt.FlowLayout());
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10,30,0,30)); // padding around the buttons
		
		JButton okButton = new JButton("OK");
		// Set OK as default button
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				result = CONFIRMED_OPTION;
				setVisible(false);
			}
		});
		getRootPane().setDefaultButton(okButton);
		
		buttonsPanel.add(okButton, BorderLayout.CENTER);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = CANCELED_OPTION;
				setVisible(false);
			}
		});

		buttonsPanel.add(cancelButton, BorderLayout.EAST);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		
		((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		pack();
		
		setLocationRelativeTo(null); // center
		
		setResizable(false);
	}
	
	/**
	 * Shows this dialog modal.
	 * @return A value describing which button was clicked by the user.
	 */
	public int showModal()
	{
		setVisible(true);
		return result;
	}

	/**
	 * Returns the ready-to-use FisherScoringParameters. 
	 * @return the ready-to-use FisherScoringParameters
	 */
	public FisherScoring.FisherScoringParameters getFisherScoringParameters()
	{
		return parameters;
	}
	
	/**
	 * Returns the maximum number of threads
	 * @return Maximum number of threads the user chose
	 */
	public int getNumberOfThreads()
	{
		return threadComboBox.getSelectedIndex() + 1;
	}
}
