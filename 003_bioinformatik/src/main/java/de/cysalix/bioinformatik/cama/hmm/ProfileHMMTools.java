package de.cysalix.bioinformatik.cama.hmm;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.biojava.bio.BioError;
import org.biojava.bio.BioException;
import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.dist.Distribution;
import org.biojava.bio.dist.DistributionFactory;
import org.biojava.bio.dp.EmissionState;
import org.biojava.bio.dp.MagicalState;
import org.biojava.bio.dp.ProfileHMM;
import org.biojava.bio.dp.State;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.Symbol;
import org.biojava.utils.ChangeVetoException;

/**
 * Builds a profile HMM from an alignment and lays its parameters out in the matrices
 * FisherScoring reads. Column c of these matrices belongs to HMM column c; column 0 is the begin
 * state (match) and the insert state before the first match column.
 */
public class ProfileHMMTools {

	/**
	 * Marks the match columns of an alignment: those where at least the given fraction of the
	 * sequences have a residue, not a gap. With 0.51, a column with residues in 2 of 4 sequences
	 * is an insert column.
	 * 
	 * @return one entry per alignment column, true for a match column.
	 */
	public static boolean[] profileColumnMask(Alignment alignment, double threshold) {
		List<String> labels = alignment.getLabels();
		boolean[] mask = new boolean[alignment.length()];
		for (int c = 0; c < mask.length; c++) {
			int residues = 0;
			for (String label : labels)
				if (!isGap(alignment.symbolAt(label, c + 1)))
					residues++;
			mask[c] = (double) residues / labels.size() >= threshold;
		}
		return mask;
	}

	/**
	 * Creates a profile HMM with one column per match column of profileColumnMask(alignment,
	 * threshold). Transition and emission probabilities are the counts along the sequences' paths
	 * plus pseudoCount, normalised; an ambiguity symbol counts as an equal share of each symbol it
	 * matches.
	 */
	public static ProfileHMM createProfile(Alignment alignment, double threshold, int pseudoCount)
			throws BioException, ChangeVetoException {
		boolean[] mask = profileColumnMask(alignment, threshold);
		int columns = 0;
		for (boolean match : mask)
			if (match)
				columns++;
		List<String> labels = alignment.getLabels();
		FiniteAlphabet alphabet = (FiniteAlphabet) alignment.symbolListForLabel(labels.get(0))
				.getAlphabet();
		ProfileHMM hmm = new ProfileHMM(alphabet, columns, DistributionFactory.DEFAULT,
				DistributionFactory.DEFAULT, "profile");

		// counts keyed by (state, target state) and (state, emitted symbol)
		Map<List<Symbol>, Double> transitions = new HashMap<List<Symbol>, Double>();
		Map<List<Symbol>, Double> emissions = new HashMap<List<Symbol>, Double>();
		for (String label : labels) {
			State from = hmm.magicalState();
			int column = 0;
			for (int c = 0; c < mask.length; c++) {
				Symbol symbol = alignment.symbolAt(label, c + 1);
				State to = null;
				if (mask[c])
					to = isGap(symbol) ? hmm.getDelete(++column) : hmm.getMatch(++column);
				else if (!isGap(symbol))
					to = hmm.getInsert(column);
				if (to != null) {
					count(transitions, from, to, 1);
					if (to instanceof EmissionState) {
						FiniteAlphabet matches = (FiniteAlphabet) symbol.getMatches();
						for (Iterator i = matches.iterator(); i.hasNext();)
							count(emissions, to, (Symbol) i.next(), 1.0 / matches.size());
					}
					from = to;
				}
			}
			count(transitions, from, hmm.magicalState(), 1);
		}

		for (Iterator i = hmm.stateAlphabet().iterator(); i.hasNext();) {
			State state = (State) i.next();
			setWeights(hmm.getWeights(state), hmm.transitionsFrom(state), state, transitions,
					pseudoCount);
			if (state instanceof EmissionState && !(state instanceof MagicalState))
				setWeights(((EmissionState) state).getDistribution(), alphabet, state,
						emissions, pseudoCount);
		}
		return hmm;
	}

	/**
	 * Gets the transition probabilities from the states of one type (0 match, 1 insert, 2
	 * delete). Entry (t, c) is the probability of going from that state of column c to the match
	 * (t = 0, the end after the last column), insert (t = 1) or delete (t = 2) state it reaches;
	 * these are the states of column c + 1, but the insert of column c.
	 * 
	 * @return a new matrix of 3 rows and columns() + 1 columns.
	 */
	public static DoubleMatrix2D getTransitionMatrix(ProfileHMM hmm, int type) {
		int columns = hmm.columns();
		DoubleMatrix2D matrix = DoubleFactory2D.dense.make(3, columns + 1);
		try {
			// column 0 has no delete state
			for (int c = (type == 2) ? 1 : 0; c <= columns; c++) {
				State from = (type == 0) ? hmm.getMatch(c) : (type == 1) ? hmm.getInsert(c)
						: hmm.getDelete(c);
				State[] to = { hmm.getMatch(c + 1), hmm.getInsert(c),
						(c < columns) ? hmm.getDelete(c + 1) : null };
				Distribution weights = hmm.getWeights(from);
				for (int t = 0; t < 3; t++)
					if (to[t] != null)
						matrix.setQuick(t, c, weights.getWeight(to[t]));
			}
		} catch (BioException e) {
			throw new BioError(e);
		}
		return matrix;
	}

	/**
	 * Gets the emission probabilities of the match (type 0) or insert (type 1) states. Entry (i,
	 * c) is the probability that the state of column c emits index.symbolForIndex(i); for an
	 * ambiguity symbol that is the sum over the symbols it matches. The begin state (match,
	 * column 0) emits nothing.
	 * 
	 * @return a new matrix with one row per symbol of the index and columns() + 1 columns.
	 */
	public static DoubleMatrix2D getEmissionMatrix(ProfileHMM hmm, int type, AlphabetIndex index) {
		int rows = 0;
		try {
			while (index.symbolForIndex(rows) != null)
				rows++;
		} catch (IndexOutOfBoundsException e) {
		}
		DoubleMatrix2D matrix = DoubleFactory2D.dense.make(rows, hmm.columns() + 1);
		try {
			for (int c = (type == 0) ? 1 : 0; c <= hmm.columns(); c++) {
				Distribution distribution = ((type == 0) ? hmm.getMatch(c) : hmm.getInsert(c))
						.getDistribution();
				// rounding gives gaps a weight just below 0
				for (int i = 0; i < rows; i++)
					matrix.setQuick(i, c, Math.max(0, distribution.getWeight(index
							.symbolForIndex(i))));
			}
		} catch (BioException e) {
			throw new BioError(e);
		}
		return matrix;
	}

	private static boolean isGap(Symbol symbol) {
		return ((FiniteAlphabet) symbol.getMatches()).size() == 0;
	}

	private static void count(Map<List<Symbol>, Double> counts, State state, Symbol symbol,
			double count) {
		List<Symbol> key = Arrays.asList(state, symbol);
		Double old = counts.get(key);
		counts.put(key, (old == null) ? count : old + count);
	}

	/**
	 * Sets the weight of each symbol to its count plus pseudoCount, normalised to a sum of 1.
	 */
	private static void setWeights(Distribution distribution, FiniteAlphabet symbols,
			State state, Map<List<Symbol>, Double> counts, int pseudoCount) throws BioException,
			ChangeVetoException {
		double[] weights = new double[symbols.size()];
		double total = 0;
		int i = 0;
		for (Iterator s = symbols.iterator(); s.hasNext(); i++) {
			Double count = counts.get(Arrays.asList(state, (Symbol) s.next()));
			weights[i] = ((count == null) ? 0 : count) + pseudoCount;
			total += weights[i];
		}
		i = 0;
		for (Iterator s = symbols.iterator(); s.hasNext(); i++)
			distribution.setWeight((Symbol) s.next(), weights[i] / total);
	}
}
