package de.cysalix.bioinformatik.foursale.prefs;

import javax.swing.JInternalFrame;

public class PreferencePalette extends JInternalFrame {
	public PreferencePalette(String name) {
		// Not resizable but closable. Closing only hides the palette, so it can be shown again.
		super(name, false, true);
		this.putClientProperty("JInternalFrame.isPalette", true);
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
	}
}
