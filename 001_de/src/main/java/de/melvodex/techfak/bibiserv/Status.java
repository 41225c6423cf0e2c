package de.melvodex.techfak.bibiserv;

/**
 * HOBIT status of a job: 600 finished, 601-699 still running, 700 and above an error.
 */
public class Status {

	private String id;
	private int statuscode;
	private String description;

	public Status(String id, int statuscode, String description) {
		this.id = id;
		this.statuscode = statuscode;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public int getStatuscode() {
		return statuscode;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return id + ": " + statuscode + " " + description;
	}
}
