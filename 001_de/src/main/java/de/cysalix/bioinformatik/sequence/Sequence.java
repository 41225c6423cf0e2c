package de.cysalix.bioinformatik.sequence;

import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.sequence.events.SequenceChangedEvent;
import de.cysalix.bioinformatik.sequence.events.SequenceListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named row of an alignment. The residues are held in their aligned form with '-' as gap, and
 * every position (charAt, length, events, selection) is an alignment column.
 */
public class Sequence implements Serializable {

	protected String name;

	protected StringBuilder residues;

	protected SequenceSelectionModel selectionModel;

	/**
	 * Not saved with the sequence, so a saved CAMA session does not take the views along.
	 */
	private transient ArrayList<SequenceListener> listeners = new ArrayList<SequenceListener>();

	/**
	 * @param name the name of the sequence
	 * @param sequence the residues, gapped or not
	 */
	public Sequence(String name, String sequence) {
		this.name = name;
		this.residues = new StringBuilder(sequence);
		this.selectionModel = new SequenceSelectionModel(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the residues with gaps, one character per alignment column
	 */
	public String getAlignedSequence() {
		return residues.toString();
	}

	/**
	 * @return the residues with the gaps removed
	 */
	public String getSequence() {
		return getAlignedSequence().replace("-", "");
	}

	public char charAt(int column) {
		return residues.charAt(column);
	}

	/**
	 * @return the number of alignment columns of this sequence
	 */
	public int length() {
		return residues.length();
	}

	public SequenceSelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * Inserts the characters before the given column.
	 */
	public void insertChars(int column, String chars) {
		residues.insert(column, chars);
		fireSequenceChanged(column, column + chars.length() - 1, MAEvent.MAEventType.INSERT);
	}

	/**
	 * Removes the columns from to to, both inclusive.
	 */
	public void deleteChars(int from, int to) {
		residues.delete(from, to + 1);
		fireSequenceChanged(from, to, MAEvent.MAEventType.DELETE);
	}

	public void setCharAt(int column, char c) {
		residues.setCharAt(column, c);
		fireSequenceChanged(column, column, MAEvent.MAEventType.UPDATE);
	}

	public void addSequenceListener(SequenceListener l) {
		listeners.add(l);
	}

	public void removeSequenceListener(SequenceListener l) {
		listeners.remove(l);
	}

	protected void fireSequenceChanged(int firstPos, int lastPos, MAEvent.MAEventType type) {
		SequenceChangedEvent e = new SequenceChangedEvent(this, this, firstPos, lastPos, type);
		for (SequenceListener l : new ArrayList<SequenceListener>(listeners)) {
			l.sequenceChanged(e);
		}
	}

	/**
	 * @return the sequence as FASTA record: "&gt;name", a line break and the residues without gaps
	 */
	public String toString() {
		return ">" + name + "\n" + getSequence();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listeners = new ArrayList<SequenceListener>();
	}
}
