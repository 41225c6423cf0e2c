package de.cysalix.bioinformatik.color;

import java.util.EventListener;

/**
 * Callback that receives the event describing a colour model change.
 */
public interface ColorModelListener extends EventListener {
	
	void colorModelChanged(ColorChangedEvent e);
	
}
