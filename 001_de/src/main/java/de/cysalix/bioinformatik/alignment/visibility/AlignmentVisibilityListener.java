/*
 * Receives notice when cells of an alignment become visible or hidden.
 */
package de.cysalix.bioinformatik.alignment.visibility;

public interface AlignmentVisibilityListener {
	void visibiltyChanged(AlignmentVisibiltyChangedEvent e);
}
