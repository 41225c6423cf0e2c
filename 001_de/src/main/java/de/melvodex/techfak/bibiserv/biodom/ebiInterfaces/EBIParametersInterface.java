/*
 * Search parameters: query sequences and target databases, each appended and then fetched by
 * number, plus single settings such as scores, alignments, matrix, expectation bounds, ktup, gap
 * penalties and ranges.
 */
package de.melvodex.techfak.bibiserv.biodom.ebiInterfaces;

public interface EBIParametersInterface {

	/**
	 * The returned object exposes setters for fields not given here, such as type, so callers
	 * finish the entry through it.
	 */
	public abstract EBISequenceInterface appendSequence(String name, int size);

	public abstract EBISequenceInterface getSequence(int number);

	public abstract int getSequencesTotal();

	public abstract EBIDatabaseInterface appendDatabase(String name,
			String type, int sequences, int letter);

	public abstract EBIDatabaseInterface getDatabase(int number);

	public abstract int getDatabasesTotal();

	/**
	 * These take no index, so each gives one figure for the whole set of databases rather than for
	 * a single one.
	 */
	public abstract int getDatabasesSequences();

	public abstract int getDatabasesLetters();

	public abstract void setScores(int scores);

	public abstract int getScores();

	public abstract void setAlignments(int alignments);

	public abstract int getAlignments();

	public abstract void setMatrix(String matrix);

	public abstract String getMatrix();

	/**
	 * Expectation bounds are kept as strings, unlike the float gap penalties.
	 */
	public abstract void setExpectationLower(String expectationLower);

	public abstract String getExpectationLower();

	public abstract void setExpectationUpper(String expectationUpper);

	public abstract String getExpectationUpper();

	public abstract void setStatistics(String statistics);

	public abstract String getStatistics();

	public abstract void setKtup(int ktup);

	public abstract int getKtup();

	public abstract void setSort(String sort);

	public abstract String getSort();

	public abstract void setStrand(String strand);

	public abstract String getStrand();

	public abstract void setFilter(String filter);

	public abstract String getFilter();

	public abstract void setHistogram(boolean histogram);

	public abstract boolean getHistogram();

	public abstract void setGapExtension(float gapExtension);

	public abstract float getGapExtension();

	public abstract void setGapOpen(float gapOpen);

	public abstract float getGapOpen();

	public abstract void setSequenceRange(String sequenceRange);

	public abstract String getSequenceRange();

	public abstract void setDatabaseRange(String databaseRange);

	public abstract String getDatabaseRange();

	public abstract void setMoleculeType(String moleculeType);

	public abstract String getMoleculeType();
}
