package de.cysalix.bioinformatik.ca.gui;

import de.cysalix.bioinformatik.ca.CAData;

import java.awt.Window;

/**
 * Base class for windows working with data from a caData matrix.
 * In addition to a normal Windows setCAData provides the CAData matrix reference.
 */
public class CADataWindow extends Window { 
	/** 
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * data matrix
	 */
	protected CAData data;
	
	/**
	 * Create new Window
	 * @param window the parent window, or <code>null</code> if window will be a toplevel window
	 */
	public CADataWindow(Window window) {
		super(window);
	}

	/**
	 * Set data matrix of this CADataWindow instance
	 * @param data The current data matrix
	 */
	public void setCAData(CAData data) {
		this.data = data;
	}
}
