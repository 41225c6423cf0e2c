package de.cysalix.bioinformatik.alignment.events;

/**
 * Rows firstPos to lastPos of the source alignment have been inserted, deleted or changed.
 */
public class AlignmentStructureChangedEvent extends MARangeEvent {

	public AlignmentStructureChangedEvent(Object source, int firstRow, int lastRow, MAEventType type) {
		super(source, firstRow, lastRow, type);
	}
}
