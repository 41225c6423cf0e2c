package de.cysalix.bioinformatik.alignment.events;

/**
 * An alignment event about the positions firstPos to lastPos, both inclusive.
 */
public class MARangeEvent extends MAEvent {

	protected int firstPos;

	protected int lastPos;

	public MARangeEvent(Object source, int firstPos, int lastPos, MAEventType type) {
		super(source, type);
		this.firstPos = firstPos;
		this.lastPos = lastPos;
	}

	public int getFirstPos() {
		return firstPos;
	}

	public int getLastPos() {
		return lastPos;
	}
}
