package de.cysalix.bioinformatik.alignment.events;

import java.awt.Rectangle;

/**
 * Cells of the source alignment have been inserted, deleted or changed. The rectangle is in cells
 * (x = first column, y = first row); adjusting marks a step of an edit that goes on.
 */
public class AlignmentChangedEvent extends MAEvent {

	protected Rectangle rectangle;

	protected boolean adjusting;

	public AlignmentChangedEvent(Object source, Rectangle rectangle, MAEventType type, boolean adjusting) {
		super(source, type);
		this.rectangle = rectangle;
		this.adjusting = adjusting;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public boolean isAdjusting() {
		return adjusting;
	}
}
