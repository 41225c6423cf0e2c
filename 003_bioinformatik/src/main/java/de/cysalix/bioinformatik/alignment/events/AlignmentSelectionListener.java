package de.cysalix.bioinformatik.alignment.events;

import java.util.EventListener;

/**
 * The listener interface for receiving alignmentSelection events.
 * The class that is interested in processing a alignmentSelection
 * event implements this interface, and the listener created
 * is registered with a selection model by a call to the
 * method addAlignmentSelectionListener().
 *
 * The listener object created from that class is then called each
 * time that the current selection of an alignment changes.
 *
 * @see AlignmentSelectionEvent
 */
public interface AlignmentSelectionListener extends EventListener {
	
	/**
	 * Selection changed.
	 * 
	 * @param e the e
	 */
	 public void selectionChanged(AlignmentSelectionEvent e);
	 
	 /**
 	 * Selection will begin.
 	 */
 	public void selectionWillBegin();
	     
	     /**
	      * Selection did end.
	      */
	     public void selectionDidEnd();
}
