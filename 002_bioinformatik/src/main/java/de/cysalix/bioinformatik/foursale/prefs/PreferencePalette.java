/*
 * Base for preference windows: it flags the internal frame as a palette, hides rather than
 * disposes it on close, and ignores the active frame.
 */
package de.cysalix.bioinformatik.foursale.prefs;

import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.FourSalePalette;

public class PreferencePalette extends FourSalePalette {
	public PreferencePalette(String name) {
		super(name);
		this.putClientProperty("JInternalFrame.isPalette", true);
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	@Override
	public void setFrame(FourSaleFrame f) {
		// preferences don't depend on the current frame
	}
}
