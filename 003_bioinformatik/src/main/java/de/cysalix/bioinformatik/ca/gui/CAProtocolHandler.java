package de.cysalix.bioinformatik.ca.gui;

import de.cysalix.bioinformatik.ca.CAData;

/**
 * Handler for links of a certain protocol
 */
public interface CAProtocolHandler {

	/**
	 * Called when a link is clicked
	 * @param query the query of the link
	 * @param selectedPoints the selection of the parent chartpanel
	 */
	public void invoke(String query, CAData selectedPoints);
	
	/**
	 * This method shall return the protocol handled by this handler
	 * @return The protocol string
	 */
	public String protocol();
}
