/*
 * Base event carrying its source and whether alignment content was inserted, deleted or updated.
 */
package de.cysalix.bioinformatik.alignment.events;

import java.util.EventObject;

public class MAEvent extends EventObject {
	
	public enum MAEventType {INSERT, DELETE, UPDATE};

	protected MAEventType type;	
	
	public MAEvent(Object source, MAEventType type) {
		super(source);
		this.type = type;
	}

	public MAEventType getType() {
		return type;
	}

}
