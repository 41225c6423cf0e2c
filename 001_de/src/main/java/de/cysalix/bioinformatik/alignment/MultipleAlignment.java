package de.cysalix.bioinformatik.alignment;

import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of sequences, indexed by row and alignment column. Character edits change the row
 * sequences themselves and go through the four public edit methods, which subclasses may
 * override; rows shorter than the alignment after an edit are filled up with gaps.
 */
public class MultipleAlignment implements Iterable<Sequence>, Serializable {

	protected ArrayList<Sequence> sequences;

	protected SequenceAlphabet alphabet;

	/**
	 * Set while an edit goes on (e.g. a drag); the change events carry it.
	 */
	protected boolean valueIsAdjusting = false;

	/**
	 * Not saved with the alignment, so a saved CAMA session does not take the views along.
	 */
	private transient ArrayList<AlignmentListener> listeners = new ArrayList<AlignmentListener>();

	public MultipleAlignment() {
		this(new ArrayList<Sequence>());
	}

	/**
	 * @param sequences the rows; the list is kept, not copied
	 */
	public MultipleAlignment(ArrayList<Sequence> sequences) {
		this.sequences = sequences;
	}

	public void addSequence(Sequence sequence) {
		addSequence(sequences.size(), sequence);
	}

	public void addSequence(int row, Sequence sequence) {
		sequences.add(row, sequence);
		fireAlignmentStructureChanged(row, row, MAEvent.MAEventType.INSERT);
	}

	public void removeSequence(int row) {
		sequences.remove(row);
		fireAlignmentStructureChanged(row, row, MAEvent.MAEventType.DELETE);
	}

	/**
	 * Moves a row; told to the listeners as deletion at from and insertion at to.
	 */
	public void moveSequence(int from, int to) {
		Sequence sequence = sequences.remove(from);
		fireAlignmentStructureChanged(from, from, MAEvent.MAEventType.DELETE);
		sequences.add(to, sequence);
		fireAlignmentStructureChanged(to, to, MAEvent.MAEventType.INSERT);
	}

	public Sequence getSequence(int row) {
		return sequences.get(row);
	}

	/**
	 * @return the row of this very sequence object, or -1
	 */
	public int getSequenceIndex(Sequence sequence) {
		return sequences.indexOf(sequence);
	}

	public int getSequenceCount() {
		return sequences.size();
	}

	public int rows() {
		return getSequenceCount();
	}

	public ArrayList<Sequence> getSequences() {
		return sequences;
	}

	public Iterator<Sequence> iterator() {
		return sequences.iterator();
	}

	/**
	 * @return the number of columns, i.e. the length of the longest row
	 */
	public int length() {
		int length = 0;
		for (Sequence sequence : sequences) {
			length = Math.max(length, sequence.length());
		}
		return length;
	}

	public int getLength() {
		return length();
	}

	public char characterAt(int row, int column) {
		return sequences.get(row).charAt(column);
	}

	/**
	 * @return the characters of the column in row order, '-' for rows shorter than the column
	 */
	public char[] getColumn(int column) {
		char[] chars = new char[sequences.size()];
		for (int i = 0; i < chars.length; i++) {
			Sequence sequence = sequences.get(i);
			chars[i] = column < sequence.length() ? sequence.charAt(column) : '-';
		}
		return chars;
	}

	/**
	 * @return the share (0 to 1) of rows having c in the column
	 */
	public double getSymbolConservation(Character c, int column) {
		if (sequences.isEmpty())
			return 0;
		int count = 0;
		for (char d : getColumn(column)) {
			if (d == c)
				count++;
		}
		return (double) count / sequences.size();
	}

	/**
	 * @return one matcher per row over its aligned sequence, so match positions are columns
	 */
	public Matcher[] match(String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher[] matchers = new Matcher[sequences.size()];
		for (int i = 0; i < matchers.length; i++) {
			matchers[i] = pattern.matcher(sequences.get(i).getAlignedSequence());
		}
		return matchers;
	}

	/**
	 * Fills every row up to the length of the alignment with gaps, through insertChar.
	 */
	public void makeEqualLength() {
		int length = length();
		for (int i = 0; i < sequences.size(); i++) {
			int rowLength = sequences.get(i).length();
			if (rowLength < length)
				insertChar('-', new Rectangle(rowLength, i, length - rowLength, 1));
		}
	}

	public void setAlphabet(SequenceAlphabet alphabet) {
		this.alphabet = alphabet;
	}

	public SequenceAlphabet getAlphabet() {
		return alphabet;
	}

	public void setValueIsAdjusting(boolean b) {
		valueIsAdjusting = b;
	}

	public boolean getValueIsAdjusting() {
		return valueIsAdjusting;
	}

	/**
	 * Inserts c width times at column x into the rows y to y + height - 1.
	 */
	public void insertChar(char c, Rectangle cells) {
		insert(c, cells);
	}

	public void insertChar(char c, int row, int column) {
		insert(c, new Rectangle(column, row, 1, 1));
	}

	/**
	 * Removes the cells, shifting the rest of each row left.
	 */
	public void delete(Rectangle cells) {
		remove(cells);
	}

	public void deleteChar(int row, int column) {
		remove(new Rectangle(column, row, 1, 1));
	}

	private void insert(char c, Rectangle cells) {
		char[] chars = new char[cells.width];
		Arrays.fill(chars, c);
		for (int row = cells.y; row < cells.y + cells.height; row++) {
			sequences.get(row).insertChars(cells.x, new String(chars));
		}
		fillUp();
		fireAlignmentChanged(cells, MAEvent.MAEventType.INSERT);
	}

	/**
	 * The event goes out before the cells go, so that listeners (the frames' undo recording) see what
	 * is removed.
	 */
	private void remove(Rectangle cells) {
		fireAlignmentChanged(cells, MAEvent.MAEventType.DELETE);
		for (int row = cells.y; row < cells.y + cells.height; row++) {
			sequences.get(row).deleteChars(cells.x, cells.x + cells.width - 1);
		}
		fillUp();
	}

	/**
	 * Appends gaps to the rows shorter than the alignment.
	 */
	private void fillUp() {
		int length = length();
		for (Sequence sequence : sequences) {
			if (sequence.length() < length) {
				char[] gaps = new char[length - sequence.length()];
				Arrays.fill(gaps, '-');
				sequence.insertChars(sequence.length(), new String(gaps));
			}
		}
	}

	public void addAlignmentListener(AlignmentListener l) {
		listeners.add(l);
	}

	public void removeAlignmentListener(AlignmentListener l) {
		listeners.remove(l);
	}

	protected void fireAlignmentChanged(Rectangle cells, MAEvent.MAEventType type) {
		AlignmentChangedEvent e = new AlignmentChangedEvent(this, cells, type, valueIsAdjusting);
		for (AlignmentListener l : new ArrayList<AlignmentListener>(listeners)) {
			l.alignmentChanged(e);
		}
	}

	protected void fireAlignmentStructureChanged(int firstRow, int lastRow, MAEvent.MAEventType type) {
		AlignmentStructureChangedEvent e = new AlignmentStructureChangedEvent(this, firstRow, lastRow, type);
		for (AlignmentListener l : new ArrayList<AlignmentListener>(listeners)) {
			l.alignmentStructureChanged(e);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listeners = new ArrayList<AlignmentListener>();
	}
}
