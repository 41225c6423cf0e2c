/*
 * Hands a matrix of Fisher scores to the analysis and names its points from a multiple alignment.
 * Points in the first data set are sequences, looked up by position. Points in the second data set
 * each stand for one symbol at one column, and their positions pack alphabet-size entries per
 * column. When a position map is set, the column number shown is translated through it before it
 * is displayed.
 */
package de.cysalix.bioinformatik.ca.ext.alignment;

import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.ca.CAData;
import de.cysalix.bioinformatik.ca.CADataModel;
import de.cysalix.bioinformatik.ca.CADataProvider;
import de.cysalix.bioinformatik.ca.annotation.CAAnnotation;
import de.cysalix.bioinformatik.ca.annotation.CAAnnotationProvider;

import org.biojava.bio.BioException;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.Symbol;

public class CAMADataProvider implements CAAnnotationProvider, CADataProvider {

	private DoubleMatrix2D fisherScores;

	private MultipleAlignment model;

	private AlphabetIndex alphabetIndex;

	private MAHMMPositionMap positionMap;

	public CAMADataProvider(DoubleMatrix2D fisherScores,
			MultipleAlignment multipleAlignment, AlphabetIndex alphabetIndex) {
		this.fisherScores = fisherScores;
		this.model = multipleAlignment;
		this.alphabetIndex = alphabetIndex;
	}

	/**
	 * Optional. While it is null, names show the column computed from the position plus one,
	 * without any mapping.
	 */
	public void setPositionMap(MAHMMPositionMap positionMap) {
		this.positionMap = positionMap;
	}

	public DoubleMatrix2D getDataMatrix() {
		return fisherScores;
	}

	@Override
	public Object getAnnotation(CAData data, String key) {
		// For NAME with a data set code other than first or second, the switch matches nothing and
		// control reaches the final return null.
		if (key.equals(CAAnnotation.NAME))
			switch (data.getDataSetIdentifier()) {
			case CADataModel.FIRST_DATA_SET:
				// The position is used directly as an index into the alignment's sequences.
				return model.getSequence(data.getPosition()).getName();
			case CADataModel.SECOND_DATA_SET:
				// With an alphabet of size 20, position 45 gives column 45/20+1 = 3 and symbol
				// index 45%20 = 5. Without a map, the name ends in column 4.
				int column = data.getPosition() / alphabetIndex.getAlphabet().size() + 1;
				Symbol c = alphabetIndex.symbolForIndex(data.getPosition()
						% alphabetIndex.getAlphabet().size());

				String uppercase = "";
				// If tokenizing fails, the stack trace is printed and the token stays empty, so
				// the name starts with a space and the parenthesised symbol name.
				try {
					uppercase = alphabetIndex.getAlphabet()
							.getTokenization("token").tokenizeSymbol(c);
				} catch (IllegalSymbolException e) {
					e.printStackTrace();
				} catch (BioException e) {
					e.printStackTrace();
				}
				return uppercase + " (" + c.getName() + "), "
						+ ((positionMap != null) ? (positionMap
								.getMAColumn(column) + 1) : (column + 1));
			}
		else if (key.equals(CAAnnotation.IDENTIFIER))
			return data.getDataSetIdentifier() + "-" + data.getPosition();
		return null;
	}

	@Override
	public Class getClass(String key) {
		if (key.equals(CAAnnotation.NAME))
			return String.class;
		if (key.equals(CAAnnotation.IDENTIFIER))
			return String.class;
		return null;
	}

	@Override
	public String getLabel(String key) {
		return key;
	}

	@Override
	public String getLabel(int i) {
		switch (i) {
		case CADataModel.FIRST_DATA_SET:
			return "Sequences";
		case CADataModel.SECOND_DATA_SET:
			return "Aminoacids on HMM position";
		}
		// BOTH_DATA_SETS and unknown codes get an empty label.
		return "";
	}

	@Override
	public String[] getKeys(int dataSetIdentifier) {
		return new String[] {CAAnnotation.NAME, CAAnnotation.IDENTIFIER};

	}

}
