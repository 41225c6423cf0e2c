package de.cysalix.bioinformatik.ca;

import java.util.EventObject;

/**
 * Tells a CAComponentListener that the components shown or the scaling of its CADataModel (the
 * source) have changed.
 */
public class CAComponentChangedEvent extends EventObject {

	public CAComponentChangedEvent(CADataModel source) {
		super(source);
	}
}
