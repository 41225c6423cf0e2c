/*
 * Callback contract for objects told when an alignment's contents or its structure change.
 */
package de.cysalix.bioinformatik.alignment.events;

import java.util.EventListener;

public interface AlignmentListener extends EventListener {
	void alignmentChanged(AlignmentChangedEvent e);
	void alignmentStructureChanged(AlignmentStructureChangedEvent e);
}
