/*
 * Accessors for one alignment within a hit: bit, expectation, identity and positives values as
 * floats, an integer score, a pattern string, and the query and match sequences.
 */
package de.melvodex.techfak.bibiserv.biodom.ebiInterfaces;

public interface EBIAlignmentInterface {
	public abstract void setBits(float bits);

	public abstract float getBits();

	public abstract void setExpectation(float expectation);

	public abstract float getExpectation();

	public abstract void setIdentity(float identity);

	public abstract float getIdentity();

	/**
	 * Query and match sequences are set with a start and a number together with the text, while
	 * their getters return start and end separately.
	 */
	public abstract void setQuerySeq(int start, int number, String querySeq);

	public abstract String getQuerySeq();

	public abstract int getQuerySeqStart();

	public abstract int getQuerySeqEnd();

	public abstract void setPattern(String pattern);

	public abstract String getPattern();

	public abstract void setMatchSeq(int start, int number, String matchSeq);

	public abstract String getMatchSeq();

	public abstract int getMatchSeqStart();

	public abstract int getMatchSeqEnd();

	public abstract void setScore(int score);

	public abstract int getScore();

	public abstract void setPositives(float positives);

	public abstract float getPositives();
}
