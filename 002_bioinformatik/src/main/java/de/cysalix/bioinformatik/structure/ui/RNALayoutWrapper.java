/*
 * Forwards each run step to the layout at the current index in the given list; an empty list makes
 * run do nothing.
 */
package de.cysalix.bioinformatik.structure.ui;

import java.util.List;

import prefuse.action.layout.Layout;

public class RNALayoutWrapper extends Layout {

	private int index = 0;
	private List<RNASecondaryStructureLayout> layouts;
	
	public RNALayoutWrapper(List<RNASecondaryStructureLayout> layouts) {
		this.layouts = layouts;
	}
	
	public void setIndex(int newIndex) {
		// On an empty list every call throws.
		if(newIndex>=layouts.size() || newIndex<0)
			throw new IndexOutOfBoundsException();
		this.index = newIndex;
	}
	
	@Override
	public void run(double frac) {
		if(layouts.size() > 0)
			layouts.get(index).run(frac);
	}

}
