package de.cysalix.bioinformatik.cama.hmm;

import cern.colt.function.DoubleFunction;
import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.cama.BioJavaHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.biojava.bio.dp.ProfileHMM;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.Symbol;
import org.biojava.bio.symbol.SymbolList;

/**
 * Provides methods for calculating Fisher scoring vectors for sequences in the space of a pHMM. Fisher scoring vectors
 * describe the gradient of the conditional posterior probability of the emission states given the sequence.
 * 
 */
public class FisherScoring {

    public static class LogStrategyExact implements LogStrategy {
        public double exp(double val) {
            return Math.exp(val);
        }

        public double log(double val) {
            return Math.log(val);
        }
    }

    public static class LogStrategyFast implements LogStrategy {
        public double exp(double val) {
            // Values below -700 are treated as zero
            if (val < -700)
                return 0;
            // Only the upper 32 bits of the double are built; the lower 32 bits are zero after the
            // shift. The -700 cutoff keeps tmp nonnegative: at -700 it is 13689947, but at -710 it
            // would be negative and the shift would set the sign bit.
            long tmp = (long) (1512775 * val + 1072632447);
            return Double.longBitsToDouble(tmp << 32);
        }

        public double log(double val) {
            // Rational approximation of the natural log that is exact at 1 (result 0); for e it
            // gives about 0.9996. It is finite at 0 (giving -6), which is why toLog handles zero
            // before calling it.
            return 6 * (val - 1) / (val + 1 + 4 * Math.sqrt(val));
        }
    }

    public static FisherScoringParameters createFisherScoringParameters(final LogStrategy logStrategy) {
        return new FisherScoringParameters() {

            public LogStrategy getLogStrategy() {
                return logStrategy;
            }

        };
    }

    public static FisherScoringParameters createDefaultFisherScoringParameters() {
        return createFisherScoringParameters(new LogStrategyExact());
    }

    public static interface LogStrategy {
        public double log(double val);

        public double exp(double val);
    }

    public static interface FisherScoringParameters {
        public LogStrategy getLogStrategy();
    }

    /**
     * Probabilities are held as negative natural logs, so a smaller value means a larger
     * probability, 0 means certainty and ZERO stands for probability 0.
     */
    private class LogSpace {
        /**
         * Adapters so whole Colt matrices can be converted in place with assign.
         */
        private class LogFunction implements DoubleFunction {

            public double apply(double arg0) {
                return LogSpace.this.toLog(arg0);
            }

        }

        private class RealFunction implements DoubleFunction {

            public double apply(double arg0) {
                return LogSpace.this.toReal(arg0);
            }

        }

        /* Machine constants */
        public double ZERO = Double.MAX_VALUE;

        public LogFunction LOG = new LogFunction();

        public RealFunction REAL = new RealFunction();

        public LogStrategy logStrategy = null;

        public LogSpace(LogStrategy strategy) {
            logStrategy = strategy;
        }

        public double log(double val) {
            return logStrategy.log(val);
        }

        public double exp(double val) {
            return logStrategy.exp(val);
        }

        /**
         * Sums two probabilities represented in log space
         * 
         * @return -log(real(a) + real(b))
         */
        public double sum(double a, double b) {
            double larger, smaller;
            if (a > b) {
                larger = a;
                smaller = b;
            } else {
                larger = b;
                smaller = a;
            }
            // Computes -log(exp(-a) + exp(-b)) by factoring out the larger probability (the
            // smaller value), so exp only sees arguments at or below 0. ZERO is finite, so an
            // accumulator started at ZERO stays finite even when a term like ZERO + ZERO overflows
            // to infinity: exp(ZERO - Infinity) is 0 and the result stays ZERO.
            return smaller - Math.log1p(exp(smaller - larger));
        }

        /**
         * Converts a real valued probability to log space
         * 
         * @return -log((prob))
         */
        public double toLog(double prob) {
            assert (prob >= 0);
            // Zero maps to ZERO without calling log, since the fast strategy would return a finite
            // value for 0.
            if (prob == 0)
                return ZERO;
            else
                return -log(prob);
        }

        /**
         * Converts a log probability to real space
         * 
         * @return exp(-logProb)
         */
        public double toReal(double logValue) {
            return exp(-logValue);
        }
    }

    FisherScoringParameters parameters = null;

    LogSpace logSpace = null;

    DoubleFactory2D F2D = DoubleFactory2D.dense;

    DoubleFactory1D F1D = DoubleFactory1D.dense;

    ProfileHMM model = null;

    AlphabetIndex alphabetIndex = null;

    int alphabetSize = 0;

    int columnCount = 0;

    int stateCount = 0;

    /* Caches */
    double[][][] incomingTransitionsCache = null;

    double[][][] outgoingTransitionsCache = null;

    HashMap<Symbol, Integer> alphabetIndexCache = null;

    HashMap<Symbol, int[]> matchingSymbolsCache = null;

    double[][] emissionCache = null;

    /**
     * Constructs a FisherScoring instance for the search for a model using the default scoring parameters
     * (see {@link #createDefaultFisherScoringParameters()}).
     * 
     * @param model The model for which scores are to be calculated.
     * @param alphabetIndex The symbol index to this model.
     */
    public FisherScoring(ProfileHMM model, AlphabetIndex alphabetIndex) {
        this(model, alphabetIndex, createDefaultFisherScoringParameters());
    }

    /**
     * Constructs a FisherScoring instance for the search for a model.
     * 
     * @param model The model for which scores are to be calculated.
     * @param alphabetIndex The symbol index to this model.
     * @param parameters The parameters telling this instance how to run an algorithm.
     */
    public FisherScoring(ProfileHMM model, AlphabetIndex alphabetIndex, FisherScoringParameters parameters) {
        this.model = model;
        this.alphabetIndex = alphabetIndex;
        this.alphabetSize = (alphabetIndex.getAlphabet()).size();
        this.parameters = parameters;
        this.logSpace = new LogSpace(parameters.getLogStrategy());
        
        this.columnCount = this.model.columns() + 1; // Accounts for 0 column
        // Three states per column, indexed column * 3 + type (0 match, 1 insert, 2 delete); state
        // 0, the match of column 0, is where every path starts.
        this.stateCount = this.columnCount * 3;

        this.initializeMatrices();
    }

    /**
     * Constructs the numeric discretization of the model and the alphabet index.
     */
    private void initializeMatrices() {
        // State types: 0 = match, 1 = insert, 2 = delete
        DoubleMatrix2D[] transitionMatrices = { ProfileHMMTools.getTransitionMatrix(model, 0)
                .assign(this.logSpace.LOG),
                ProfileHMMTools.getTransitionMatrix(model, 1).assign(this.logSpace.LOG),
                ProfileHMMTools.getTransitionMatrix(model, 2).assign(this.logSpace.LOG) };

        DoubleMatrix2D[] emissionMatrices = {
                ProfileHMMTools.getEmissionMatrix(model, 0, this.alphabetIndex)
                        .assign(this.logSpace.LOG),
                ProfileHMMTools.getEmissionMatrix(model, 1, this.alphabetIndex)
                        .assign(this.logSpace.LOG) };

        Set<Symbol> allSymbols = BioJavaHelper.getAllSymbols(this.alphabetIndex.getAlphabet());

        // Initialize alphabet lookup table
        this.alphabetIndexCache = new HashMap<Symbol, Integer>(this.alphabetSize, 1.0f);

        for (Symbol s : allSymbols) {
            int index = -1;
            try {
                index = this.alphabetIndex.indexForSymbol(s);
            } catch (IllegalSymbolException e) {
                e.printStackTrace();
            }
            // Symbols the index rejects are stored under -1.
            this.alphabetIndexCache.put(s, index);
        }

        // Initialize lookup table of matching symbols
        this.matchingSymbolsCache = new HashMap<Symbol, int[]>(this.alphabetSize, 1.0f);
        for (Symbol s : allSymbols) {
            FiniteAlphabet matchAlphabet = (FiniteAlphabet) s.getMatches();
            int[] matches = new int[matchAlphabet.size()];
            int i = 0;
            for (Iterator matchIterator = matchAlphabet.iterator(); matchIterator.hasNext(); i++) {
                // Every matched symbol must already be a key here, otherwise unboxing the missing
                // entry throws a NullPointerException.
                matches[i] = this.alphabetIndexCache.get(matchIterator.next());
            }
            this.matchingSymbolsCache.put(s, matches);
        }

        // Initialize state and emission caches
        this.outgoingTransitionsCache = new double[this.stateCount][][];
        this.incomingTransitionsCache = new double[this.stateCount][][];
        // Three extra rows for the column after the last, which the outgoing triplets of the last
        // column point to; getEmission finds no matrix column for them, so they hold ZERO.
        this.emissionCache = new double[this.stateCount + 3][this.alphabetIndexCache.values().size()];
        for (int state = 0; state < this.stateCount; state++) {
            this.outgoingTransitionsCache[state] = this.getOutgoingTransitionTriplet(state, transitionMatrices);
            // Shifted by one: entry state - 1 holds the predecessors of state. State 0 has none,
            // and the last entry describes the state after the last column, which the forward pass
            // uses for the total score.
            this.incomingTransitionsCache[state] = this.getIncomingTransitionTriplet(state + 1, transitionMatrices);
        }

        for (int state = 0; state < this.stateCount + 3; state++) {
            for (Integer integer : this.alphabetIndexCache.values()) {
                int symbolIndex = integer.intValue();
                this.emissionCache[state][symbolIndex] = this.getEmission(state, symbolIndex, emissionMatrices);
            }
        }
    }

    private double[][] getOutgoingTransitionTriplet(int stateIndex, DoubleMatrix2D[] transitionMatrices) {
        // Row 0 holds the three negative-log transition probabilities, row 1 the target state
        // indices stored as doubles.
        double[][] triplet = { { this.logSpace.ZERO, this.logSpace.ZERO, this.logSpace.ZERO }, { 0, 0, 0 } };
        // Aggregate probabilities and state indices of the three outgoing states
        int column = stateIndex / 3;
        int stateType = stateIndex % 3;

        DoubleMatrix2D transMatMatch = transitionMatrices[0];
        DoubleMatrix2D transMatDelete = transitionMatrices[2];
        DoubleMatrix2D transMatInsert = transitionMatrices[1];
        if (column < transMatDelete.columns()) {
            switch (stateType) {
            case 0: // match
                triplet[0][0] = transMatMatch.getQuick(0, column);
                triplet[0][1] = transMatMatch.getQuick(1, column);
                triplet[0][2] = transMatMatch.getQuick(2, column);

                // A match or delete in column c moves to the match and delete of column c + 1 but
                // to the insert of its own column; for column 2 the targets are 9, 7 and 11.
                triplet[1][0] = (column + 1) * 3; // match state index
                triplet[1][1] = column * 3 + 1; // insert state index
                triplet[1][2] = (column + 1) * 3 + 2; // delete state index
                break;
            case 1: // insert
                triplet[0][0] = transMatInsert.getQuick(0, column);
                triplet[0][1] = transMatInsert.getQuick(1, column);
                triplet[0][2] = transMatInsert.getQuick(2, column);

                triplet[1][0] = (column + 1) * 3; // match state index
                // Insert self-loop.
                triplet[1][1] = stateIndex; // insert state index
                triplet[1][2] = (column + 1) * 3 + 2; // delete state index
                break;
            case 2: // delete
                triplet[0][0] = transMatDelete.getQuick(0, column);
                triplet[0][1] = transMatDelete.getQuick(1, column);
                triplet[0][2] = transMatDelete.getQuick(2, column);

                triplet[1][0] = (column + 1) * 3; // match state index
                triplet[1][1] = column * 3 + 1; // insert state index
                triplet[1][2] = (column + 1) * 3 + 2; // delete state index
                break;
            }
        } else {
            // end state
            triplet[0] = new double[3];
            // Outside the transition matrices every target is this column's match state with
            // negative log 0, that is probability 1.
            triplet[1] = new double[] { column * 3, column * 3, column * 3 }; // dummy state index
        }
        return triplet;
    }

    private double[][] getIncomingTransitionTriplet(int stateIndex, DoubleMatrix2D[] transitionMatrices) {
        double[][] triplet = { { this.logSpace.ZERO, this.logSpace.ZERO, this.logSpace.ZERO }, { 0, 0, 0 } };
        // Aggregate probabilities and state indices of the three incoming states
        int column = stateIndex / 3;
        int stateType = stateIndex % 3;

        DoubleMatrix2D transMatMatch = transitionMatrices[0];
        DoubleMatrix2D transMatDelete = transitionMatrices[2];
        DoubleMatrix2D transMatInsert = transitionMatrices[1];
        switch (stateType) {
        case 0: // match
            // The caller passes state + 1, so a match state here always has column >= 1 and column
            // - 1 is a valid matrix column.
            triplet[0][0] = transMatMatch.getQuick(0, column - 1);
            triplet[0][1] = transMatInsert.getQuick(0, column - 1);
            triplet[0][2] = transMatDelete.getQuick(0, column - 1);

            triplet[1][0] = (column - 1) * 3; // match state index
            triplet[1][1] = (column - 1) * 3 + 1; // insert state index
            triplet[1][2] = (column - 1) * 3 + 2; // delete state index
            break;
        case 1: // insert
            // An insert is entered from the states of its own column.
            triplet[0][0] = transMatMatch.getQuick(1, column);
            triplet[0][1] = transMatInsert.getQuick(1, column);
            triplet[0][2] = transMatDelete.getQuick(1, column);

            triplet[1][0] = column * 3; // match state index
            triplet[1][1] = column * 3 + 1; // insert state index
            triplet[1][2] = column * 3 + 2; // delete state index
            break;
        case 2: // delete
            // The delete of column 0 has no predecessors and keeps ZERO.
            if (column != 0) {
                triplet[0][0] = transMatMatch.getQuick(2, column - 1);
                triplet[0][1] = transMatInsert.getQuick(2, column - 1);
                triplet[0][2] = transMatDelete.getQuick(2, column - 1);

                triplet[1][0] = (column - 1) * 3; // match state index
                triplet[1][1] = (column - 1) * 3 + 1; // insert state index
                triplet[1][2] = (column - 1) * 3 + 2; // delete state index
            }
            break;
        }
        return triplet;
    }

    private double getEmission(int stateIndex, int symbolIndex, DoubleMatrix2D[] emissionMatrices) {
        double emission = this.logSpace.ZERO;
        int column = stateIndex / 3;
        int stateType = stateIndex % 3;

        DoubleMatrix2D emitMatMatch = emissionMatrices[0];
        DoubleMatrix2D emitMatInsert = emissionMatrices[1];
        // Delete states, and columns without emission entries, emit with probability 0.
        if (column < emitMatMatch.columns()) {
            switch (stateType) {
            case 0: // match
                emission = emitMatMatch.getQuick(symbolIndex, column);
                break;
            case 1: // insert
                emission = emitMatInsert.getQuick(symbolIndex, column);
                break;
            case 2: // delete
                emission = this.logSpace.ZERO;
                break;
            }
        }
        return emission;
    }

    /**
     * Returns the number of dimensions of the Fisher scoring vectors.
     */
    public int getFisherScoreDimensions() {
        // One block of alphabetSize entries per match column; column 0 has no block.
        return (model.columns() * this.alphabetSize);
    }

    /**
     * Calculates the Fisher scoring vector for the first of the given sequences.
     * 
     * @param symbolListArray The sequences; only the first one is scored.
     * @return The Fisher scoring vector of the sequence.
     */
    public DoubleMatrix1D matchFisherVector(SymbolList[] symbolListArray) {
        // A fresh matrix starts at zero, which the accumulation in the other overload relies on.
        DoubleMatrix2D scoreMat = F2D.make(1, model.columns() * this.alphabetSize);
        matchFisherVector(symbolListArray, scoreMat, 0);
        return scoreMat.viewRow(0);
    }

    /**
     * Calculates the Fisher scoring vector for the first of the given sequences.
     * 
     * @param symbolListArray The sequences; only the first one is scored.
     * @param scoreMat A 2-dimensional array of all Fisher scoring vectors. The relevant vector, given by the argument
     * scoreIndex, is updated by this method.
     * @param scoreIndex The relevant index of the Fisher vector array.
     */
    public void matchFisherVector(SymbolList[] symbolListArray, DoubleMatrix2D scoreMat, int scoreIndex) {
        // Forward-Backward for the first sequence
        SymbolList sequence = symbolListArray[0];
        // Results are added to row scoreIndex of scoreMat on top of whatever it already holds. For
        // an empty sequence the row stays unchanged.
        int sequenceLength = sequence.length();
        DoubleMatrix2D forw = F2D.make(this.stateCount, sequenceLength + 1);
        // Row stateCount is the end state in the extra column.
        DoubleMatrix2D back = F2D.make(this.stateCount + 3, sequenceLength + 1); // Accounts for dummy states

        // Every path starts in state 0 before any symbol; it emits nothing, so it cannot be
        // occupied at later positions.
        forw.setQuick(0, 0, this.logSpace.toLog(1)); // Initialize
        for (int i = 1; i <= sequenceLength; i++) {
            forw.setQuick(0, i, this.logSpace.ZERO);
        }

        for (int state = 1; state < this.stateCount; state++) {
            double value = this.logSpace.ZERO;
            // Before the first symbol only delete states can be reached, and ascending state order
            // has already filled their predecessors in the previous column.
            if (state % 3 == 2) { // delete state
                double[][] triplet = this.incomingTransitionsCache[state - 1];

                for (int k = 0; k < 3; k++) {
                    value = this.logSpace.sum(value, triplet[0][k] + forw.getQuick((int) triplet[1][k], 0));
                }
            }
            forw.setQuick(state, 0, value);
        }

        for (int i = 1; i <= sequenceLength; i++) {
            // SymbolList positions start at 1, so forward column i holds the prefix of length i.
            int symbolIndex = this.alphabetIndexCache.get(sequence.symbolAt(i));

            /* Iterate through all states for current column */
            for (int state = 1; state < this.stateCount; state++) {
                double[][] triplet = this.incomingTransitionsCache[state - 1];
                double value = this.logSpace.ZERO;

                // Emitting states consume a symbol, delete states stay in the same position
                if (state % 3 != 2) {
                    for (int k = 0; k < 3; k++) {
                        value = this.logSpace.sum(value, triplet[0][k] + forw.getQuick((int) triplet[1][k], i - 1));
                    }
                    // Adding in negative-log space multiplies by the emission probability.
                    value += emissionCache[state][symbolIndex];
                } else {
                    // Delete states read position i from the previous column, already computed
                    // because states run in ascending order.
                    for (int k = 0; k < 3; k++) {
                        value = this.logSpace.sum(value, triplet[0][k] + forw.getQuick((int) triplet[1][k], i));
                    }
                }
                forw.setQuick(state, i, value);
            }
        }
        // final element of forw
        double seqScore = this.logSpace.ZERO;
        // Predecessors of the end state; seqScore becomes the negative log of the probability of
        // the whole sequence.
        double[][] finalTriplet = this.incomingTransitionsCache[this.stateCount - 1];

        for (int k = 0; k < 3; k++) {
            seqScore = this.logSpace.sum(seqScore,
                    forw.getQuick((int) finalTriplet[1][k], sequenceLength) + finalTriplet[0][k]);
        }        

        // Backward starts at the end state after the last symbol, with probability 1.
        back.set(this.stateCount, sequenceLength, logSpace.toLog(1));

        for (int state = this.stateCount - 1; state >= 0; state--) {
            double[][] triplet = this.outgoingTransitionsCache[state];
            double value = this.logSpace.ZERO;
            for (int k = 0; k < 3; k++) {
                int sid = (int) triplet[1][k]; // state id
                // At the last position no symbol remains, so only delete states and the end state
                // can follow.
                if (sid % 3 == 2 || sid == this.stateCount) {
                    value = this.logSpace.sum(value, triplet[0][k] + back.getQuick(sid, sequenceLength));
                }
            }
            back.set(state, sequenceLength, value);
        }

        for (int i = sequenceLength - 1; i >= 0; i--) {
            int symbolIndex = this.alphabetIndexCache.get(sequence.symbolAt(i + 1));
            int[] matches = this.matchingSymbolsCache.get(sequence.symbolAt(i + 1));

            // Descending order fills the delete targets of column c + 1 at position i before any
            // state of column c reads them.
            for (int state = this.stateCount - 1; state >= 0; state--) {
                double value = this.logSpace.ZERO;
                double[][] triplet = this.outgoingTransitionsCache[state];

                for (int k = 0; k < 3; k++) {
                    // State index of outgoing transition triplet
                    int sid = (int) triplet[1][k];
                    // Emitting targets take symbol i + 1 and continue from position i + 1; delete
                    // targets stay at i.
                    if (sid % 3 != 2) {
                        double emit = this.emissionCache[sid][symbolIndex];
                        value = this.logSpace.sum(value, triplet[0][k] + emit + back.getQuick(sid, i + 1));
                    } else {
                        value = this.logSpace.sum(value, triplet[0][k] + back.getQuick(sid, i));
                    }
                }
                back.setQuick(state, i, value);

                int columnIndex = state / 3;
                int rowIndex = state % 3;
                // Fisher terms exist only for match states of real columns; column 0 is the start.
                if (rowIndex == 0 && columnIndex > 0) {
                    double emit = this.emissionCache[state][symbolIndex];
                    // Both values at position i + 1 are final here: back was filled in the
                    // previous iteration or the initialization at the last position, and forw
                    // includes this state emitting symbol i + 1.
                    double backVal = back.getQuick(state, i + 1);
                    double forwVal = forw.getQuick(state, i + 1);
                    
                    for (int fisherIndex : matches) {
                        try {
                            double f = scoreMat.getQuick(scoreIndex, (columnIndex - 1) * this.alphabetSize + fisherIndex);
                            // forw * back / P is the posterior of this match state emitting symbol
                            // i + 1; subtracting emit divides it by that emission probability. The
                            // term goes to each atomic symbol the observed symbol matches. With
                            // alphabetSize 20, column 3 and symbol index 5, the entry is 45.
                            f += this.logSpace.toReal(backVal + forwVal - emit - seqScore);
                            scoreMat.setQuick(scoreIndex, (columnIndex - 1) * this.alphabetSize + fisherIndex, f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int sigma = 0; sigma < alphabetSize; sigma++) {
                        double f = scoreMat.getQuick(scoreIndex, (columnIndex - 1) * alphabetSize + sigma);

                        // The posterior itself is subtracted from every symbol of the column, so
                        // the observed symbol ends up with posterior / emission minus posterior.
                        f -= this.logSpace.toReal(backVal + forwVal - seqScore);
                        scoreMat.setQuick(scoreIndex, (columnIndex - 1) * alphabetSize + sigma, f);
                    }
                }
            }
        }
    }

}
