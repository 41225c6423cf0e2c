package de.cysalix.bioinformatik.ca;

import java.util.EventObject;

/**
 * Tells a CADataListener that the selection of its CADataModel (the source) has changed.
 */
public class CADataChangedEvent extends EventObject {

	public CADataChangedEvent(CADataModel source) {
		super(source);
	}
}
