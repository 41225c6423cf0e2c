/*
 * Implements CAExtension without holding any state: getName and getComponent both return null, and
 * setModel discards the model it receives.
 */
package de.cysalix.bioinformatik.ca.ext.annotations;

import de.cysalix.bioinformatik.ca.CADataModel;
import de.cysalix.bioinformatik.ca.ext.CAExtension;

import javax.swing.JComponent;

public class AnnotationsExtension implements CAExtension {

	@Override
	public String getName() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public void setModel(CADataModel model) {
		
	}
	
}
