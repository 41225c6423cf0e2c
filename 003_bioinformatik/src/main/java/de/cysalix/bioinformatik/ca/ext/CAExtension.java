package de.cysalix.bioinformatik.ca.ext;

import de.cysalix.bioinformatik.ca.CADataModel;

import javax.swing.JComponent;

/**
 * A named pluggable view that receives the model and supplies a Swing component.
 */
public interface CAExtension {

	public String getName();
	
	public void setModel(CADataModel model);
	
	public JComponent getComponent();
}
