/*
 * Event describing a rectangle of alignment cells that became visible or hidden, together with
 * that new state.
 */
package de.cysalix.bioinformatik.alignment.visibility;

import java.awt.Rectangle;
import java.util.EventObject;

public class AlignmentVisibiltyChangedEvent extends EventObject {

	enum Visibility {VISIBLE, HIDDEN};
	
	private Visibility visibility;

	/**
	 * As SequenceVisibilityModel builds it, x and width count columns and y and height count rows.
	 */
	private Rectangle rect;
	
	public AlignmentVisibiltyChangedEvent(Object source , Rectangle rect,Visibility v) {
		super(source);
		this.rect = rect;
		this.visibility = v;
	}
	
	public Visibility getVisibility(){
		return visibility;
	}

	public Rectangle getRectangle() {
		return rect;
	}

}
