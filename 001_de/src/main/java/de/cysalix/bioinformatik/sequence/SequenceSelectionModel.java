package de.cysalix.bioinformatik.sequence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The selected columns of one sequence. Ranges are inclusive; with ignoreGaps set, gap columns
 * are neither selected nor needed for a range to count as selected.
 */
public class SequenceSelectionModel implements Serializable {

	protected Sequence sequence;

	protected BitSet selected = new BitSet();

	/**
	 * Not saved with the selection, so a saved CAMA session does not take the views along.
	 */
	private transient ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public SequenceSelectionModel(Sequence sequence) {
		this.sequence = sequence;
	}

	public void select(int from, int to, boolean ignoreGaps) {
		for (int i = from; i <= to; i++) {
			if (!ignoreGaps || sequence.charAt(i) != '-')
				selected.set(i);
		}
		fireStateChanged();
	}

	public void deselect(int from, int to) {
		selected.clear(from, to + 1);
		fireStateChanged();
	}

	public boolean isSelected(int from, int to, boolean ignoreGaps) {
		for (int i = from; i <= to; i++) {
			if (!selected.get(i) && !(ignoreGaps && sequence.charAt(i) == '-'))
				return false;
		}
		return true;
	}

	/**
	 * Selects the columns of every match of regex in the aligned sequence.
	 */
	public void select(String regex) {
		Matcher m = Pattern.compile(regex).matcher(sequence.getAlignedSequence());
		while (m.find()) {
			if (m.end() > m.start())
				select(m.start(), m.end() - 1, false);
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(e);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listeners = new ArrayList<ChangeListener>();
	}
}
