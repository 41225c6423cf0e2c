package de.cysalix.bioinformatik.structure;

import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.sequence.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * A secondary structure in dot-bracket notation ('(' and ')' for a base pair, '.' unpaired, '-'
 * gap), aligned like a sequence: all positions are alignment columns.
 */
public class SecondaryStructure extends Sequence {

	public enum SecondaryStructureType {HELIX, SIDEARM};

	/**
	 * Partner column of every column, -1 for unpaired ones; null until needed after a change.
	 */
	private int[] partners;

	public SecondaryStructure(String name, String structure) {
		super(name, structure);
		this.selectionModel = new StructureSelectionModel(this);
	}

	private int[] partners() {
		if (partners == null) {
			int[] p = new int[length()];
			Stack<Integer> open = new Stack<Integer>();
			for (int i = 0; i < p.length; i++) {
				p[i] = -1;
				if (charAt(i) == '(') {
					open.push(i);
				} else if (charAt(i) == ')' && !open.isEmpty()) {
					p[i] = open.pop();
					p[p[i]] = i;
				}
			}
			partners = p;
		}
		return partners;
	}

	protected void fireSequenceChanged(int firstPos, int lastPos, MAEvent.MAEventType type) {
		partners = null;
		super.fireSequenceChanged(firstPos, lastPos, type);
	}

	/**
	 * @return the column of the partner bracket, -1 for dots, gaps and unmatched brackets
	 */
	public int correspondingBracketPosition(int column) {
		return partners()[column];
	}

	/**
	 * @return whether the structure holds only '(', ')', '.' and '-', with balanced brackets
	 */
	public boolean validate() {
		int depth = 0;
		for (int i = 0; i < length(); i++) {
			char c = charAt(i);
			if (c == '(')
				depth++;
			else if (c == ')' && --depth < 0)
				return false;
			else if (c != ')' && c != '.' && c != '-')
				return false;
		}
		return depth == 0;
	}

	public Iterator<BracketPair> bracketPairIterator() {
		ArrayList<BracketPair> pairs = new ArrayList<BracketPair>();
		for (int i = 0; i < length(); i++) {
			if (partners()[i] > i)
				pairs.add(new BracketPair(i, partners()[i]));
		}
		return pairs.iterator();
	}

	/**
	 * @return the pair opened at the column, or null
	 */
	public BracketPair bracketPairAt(int column) {
		return partners()[column] > column ? new BracketPair(column, partners()[column]) : null;
	}

	/**
	 * A bond can join two unpaired columns (in either order) when it crosses no other bond.
	 */
	public boolean canInsertBond(int a, int b) {
		int from = Math.min(a, b), to = Math.max(a, b);
		if (from == to || charAt(from) != '.' || charAt(to) != '.')
			return false;
		for (int i = from + 1; i < to; i++) {
			if (partners()[i] != -1 && (partners()[i] < from || partners()[i] > to))
				return false;
		}
		return true;
	}

	/**
	 * Pairs the two columns.
	 * 
	 * @param check whether to insert only if canInsertBond allows it
	 */
	public void insertBond(int a, int b, boolean check) {
		if (check && !canInsertBond(a, b))
			return;
		residues.setCharAt(Math.min(a, b), '(');
		residues.setCharAt(Math.max(a, b), ')');
		fireSequenceChanged(Math.min(a, b), Math.max(a, b), MAEvent.MAEventType.UPDATE);
	}

	/**
	 * Makes both columns unpaired.
	 */
	public void removeBond(int a, int b) {
		residues.setCharAt(a, '.');
		residues.setCharAt(b, '.');
		fireSequenceChanged(Math.min(a, b), Math.max(a, b), MAEvent.MAEventType.UPDATE);
	}

	/**
	 * @return the outermost pairs of the columns from to to, as elements of the given type
	 */
	private ArrayList<HelicalElement> domains(int from, int to, SecondaryStructureType type) {
		ArrayList<HelicalElement> domains = new ArrayList<HelicalElement>();
		for (int i = from; i <= to; i++) {
			if (partners()[i] > i) {
				domains.add(new HelicalElement(i, partners()[i], type));
				i = partners()[i];
			}
		}
		return domains;
	}

	/**
	 * @return the helices: each outermost base pair with all it encloses
	 */
	public ArrayList<HelicalElement> getHelices() {
		return domains(0, length() - 1, SecondaryStructureType.HELIX);
	}

	public NonHelicalRegions getNonHelicalRegions() {
		return new NonHelicalRegions();
	}

	/**
	 * A helix or side arm from the column of its outermost opening bracket to the column of the
	 * matching closing bracket. Elements of the same structure, columns and type are equal.
	 */
	public class HelicalElement {

		private int start;

		private int end;

		private SecondaryStructureType type;

		HelicalElement(int start, int end, SecondaryStructureType type) {
			this.start = start;
			this.end = end;
			this.type = type;
		}

		public int start() {
			return start;
		}

		public int end() {
			return end;
		}

		public SecondaryStructureType getType() {
			return type;
		}

		public SecondaryStructure getStructure() {
			return SecondaryStructure.this;
		}

		/**
		 * Follows the stem inwards while it encloses a single domain; the domains of the first
		 * loop that branches are the side arms. A stem ending in a hairpin has none.
		 */
		public ArrayList<HelicalElement> getSideArms() {
			int s = start, e = end;
			ArrayList<HelicalElement> inner = domains(s + 1, e - 1, SecondaryStructureType.SIDEARM);
			while (inner.size() == 1) {
				s = inner.get(0).start;
				e = inner.get(0).end;
				inner = domains(s + 1, e - 1, SecondaryStructureType.SIDEARM);
			}
			return inner;
		}

		public boolean equals(Object o) {
			return o instanceof HelicalElement && ((HelicalElement) o).getStructure() == getStructure()
					&& ((HelicalElement) o).start == start && ((HelicalElement) o).end == end
					&& ((HelicalElement) o).type == type;
		}

		public int hashCode() {
			return 31 * start + end;
		}
	}

	/**
	 * A run of unpaired columns outside the helices; gaps inside the run belong to it.
	 */
	public class NonHelicalElement {

		private int start;

		private int end;

		NonHelicalElement(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}
	}

	/**
	 * The non-helical elements of the structure. All of them of one structure are equal.
	 */
	public class NonHelicalRegions {

		public SecondaryStructure getSecondaryStructure() {
			return SecondaryStructure.this;
		}

		public ArrayList<NonHelicalElement> getNonHelicalRegions() {
			ArrayList<NonHelicalElement> regions = new ArrayList<NonHelicalElement>();
			int start = -1, last = -1;
			for (int i = 0; i <= length(); i++) {
				char c = i < length() ? charAt(i) : '(';
				if (c == '.') {
					if (start == -1)
						start = i;
					last = i;
				} else if (c != '-') {
					if (start != -1)
						regions.add(new NonHelicalElement(start, last));
					start = -1;
					if (i < length() && partners()[i] > i)
						i = partners()[i];
				}
			}
			return regions;
		}

		public boolean equals(Object o) {
			return o instanceof NonHelicalRegions && ((NonHelicalRegions) o).getSecondaryStructure() == getSecondaryStructure();
		}

		public int hashCode() {
			return getSecondaryStructure().hashCode();
		}
	}
}
