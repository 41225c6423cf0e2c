/*
 * Base visibility model that keeps a listener list, sends each event to it in registration order,
 * and reports every cell visible; subclasses override isVisible and call
 * fireVisibilityChangedEvent.
 */
package de.cysalix.bioinformatik.alignment.visibility;

import java.util.ArrayList;

public class DefaultVisibilityModel implements
		AlignmentVisibilityModel {

	protected ArrayList<AlignmentVisibilityListener> listeners = new ArrayList<AlignmentVisibilityListener>();
	
	
	@Override
	public void addVisibilityListener(AlignmentVisibilityListener l) {
		listeners.add(l);
		
	}

	@Override
	public void removeVisibilityListener(AlignmentVisibilityListener l) {
		listeners.remove(l);
	}


	protected void fireVisibilityChangedEvent(AlignmentVisibiltyChangedEvent e){
		for (AlignmentVisibilityListener l: listeners){
			l.visibiltyChanged(e);
		}
	}
	
	@Override
	public boolean isVisible(int column, int row) {
		// No cell is ever hidden in this model.
		return true;
	}

}
