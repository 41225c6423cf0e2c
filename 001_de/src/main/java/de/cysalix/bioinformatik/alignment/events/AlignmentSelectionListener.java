/*
 * Callback contract for objects told when an alignment selection changes.
 */
package de.cysalix.bioinformatik.alignment.events;

import java.util.EventListener;

public interface AlignmentSelectionListener extends EventListener{	
	void selectionChanged(AlignmentSelectionEvent e);

}
