/*
 * Listener contract with one callback, componentsChanged, which receives a
 * CAComponentChangedEvent.
 */
package de.cysalix.bioinformatik.ca;

import java.util.EventListener;

public interface CAComponentListener extends EventListener {

	public void componentsChanged(CAComponentChangedEvent e);
}
