package de.cysalix.bioinformatik.alignment.events;

import java.awt.Rectangle;

/**
 * Cells of an alignment have been selected (INSERT) or deselected; the source is the selection
 * model.
 */
public class AlignmentSelectionEvent extends MAEvent {

	protected Rectangle rectangle;

	public AlignmentSelectionEvent(Object source, Rectangle rectangle, MAEventType type) {
		super(source, type);
		this.rectangle = rectangle;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}
}
