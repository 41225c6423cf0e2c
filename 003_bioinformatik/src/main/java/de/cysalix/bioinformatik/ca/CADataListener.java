package de.cysalix.bioinformatik.ca;

import java.util.EventListener;

/**
 * An interface that reacts to selection changes in a {@link CADataModel}.
 */
public interface CADataListener extends EventListener {

	/**
	 * A selection in the {@link CADataModel} has been changed.
	 * 
	 * @param e the {@link CADataChangedEvent} holding as much informations 
	 * as possible to update this listener.
	 */
	public void selectionChanged(CADataChangedEvent e);
	
	/**
	 * Called if a selection transaction is started.
	 */
	public void selectionTransactionWillBegin();
	
	/**
	 * Called if a selection transaction has been committed.
	 */
	public void selectionTransactionDidCommit();
}
