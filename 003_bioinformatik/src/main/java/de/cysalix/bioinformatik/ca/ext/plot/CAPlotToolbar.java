package de.cysalix.bioinformatik.ca.ext.plot;

import de.cysalix.bioinformatik.ca.CADataModel;
import de.cysalix.bioinformatik.ca.ext.CAExtension;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A toolbar extension controlling the CAChartPanel GUI component
 * 
 */
public class CAPlotToolbar extends JToolBar implements CAExtension, ActionListener {
	/**
	 * For X, Y Data Selection
	 */
	private CA2DComponentChooser componentChooser;
	/**
	 * Reference to the controlled panel
	 */
	private CAChartPanel chartPanel;
	/**
	 * Reference to the data model 
	 */
	private CADataModel model;
	
	private JComboBox cmbScaling = new JComboBox(CADataModel.ScalingOptions.values());
	
	/**
	 * @param chartPanel The panel controlled by the toolbar
	 */
	public CAPlotToolbar(CAChartPanel chartPanel) {
		super();
		componentChooser = new CA2DComponentChooser();
		this.chartPanel = chartPanel;
		
		JButton allData = new JButton("show all");
		allData.addActionListener(this);
		cmbScaling.setEditable(false);
		cmbScaling.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				model.setScaling((CADataModel.ScalingOptions)cmbScaling.getSelectedItem());
			}
		});
		
		//Lay out the buttons from left to right.
		add(allData);
		// ...and next to it the component chooser.
		add(componentChooser);
		
		JComponent c = new JPanel();
		c.setLayout(new FlowLayout());
		c.add(cmbScaling);
		add(c);
	}

	/**
	 * Sets the model and passes it on to the component chooser.
	 */
	public void setModel(CADataModel model){
		this.model = model;
		componentChooser.setModel(model);
	}

	/**
	 * Returns this object as the component
	 */
	public JComponent getComponent(){
		return this;
	}

	/**
	 * Returns the name identifying this extension
	 */
	public String getName(){
		return "CAPlotToolbar";
	}

	/**
	 * loads toolbar button icons from the given file.
	 */
	private ImageIcon loadIcon(String filename){
		URL imageURL = CAPlotToolbar.class.getResource("images/" + filename);

		ImageIcon icon = null;
		if (imageURL != null)
			icon = new ImageIcon(imageURL);

		return icon;
	}

	/**
	 * Restores the automatic bounds of the chart panel ("show all" button).
	 */
	public void actionPerformed(ActionEvent e) {
		chartPanel.restoreAutoBounds();	
	}
}
