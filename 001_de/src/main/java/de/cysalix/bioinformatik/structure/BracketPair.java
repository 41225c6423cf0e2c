package de.cysalix.bioinformatik.structure;

/**
 * A base pair of a secondary structure: the columns of its opening and closing bracket. Pairs at
 * the same columns are equal, whatever structure they come from.
 */
public class BracketPair {

	private int openedBracketPosition;

	private int closedBracketPosition;

	public BracketPair(int openedBracketPosition, int closedBracketPosition) {
		this.openedBracketPosition = openedBracketPosition;
		this.closedBracketPosition = closedBracketPosition;
	}

	public int getOpenedBracketPosition() {
		return openedBracketPosition;
	}

	public int getClosedBracketPosition() {
		return closedBracketPosition;
	}

	public boolean equals(Object o) {
		return o instanceof BracketPair && ((BracketPair) o).openedBracketPosition == openedBracketPosition
				&& ((BracketPair) o).closedBracketPosition == closedBracketPosition;
	}

	public int hashCode() {
		return 31 * openedBracketPosition + closedBracketPosition;
	}
}
