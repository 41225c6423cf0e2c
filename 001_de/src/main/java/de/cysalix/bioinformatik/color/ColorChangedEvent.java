package de.cysalix.bioinformatik.color;

import java.util.EventObject;

/**
 * Tells that a colour of the source colour model has changed.
 */
public class ColorChangedEvent extends EventObject {

	public ColorChangedEvent(Object source) {
		super(source);
	}
}
