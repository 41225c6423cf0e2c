/*
 * A plain serializable bean that holds what one analysed alignment needs. It has only paired
 * getters and setters with no checks, and each setter keeps the reference it is given. So arrays
 * and matrices are shared with the caller, not copied. Everything except the BioJava Alignment is
 * written when a configuration is serialized. CAMAFrame reads the name, data model, column mask,
 * data provider, multiple alignment, alphabet index and Fisher scores from it.
 */
package de.cysalix.bioinformatik.cama;

import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.ca.CADataModel;
import de.cysalix.bioinformatik.ca.CorrespondenceAnalysis;
import de.cysalix.bioinformatik.ca.ext.alignment.CAMADataProvider;

import java.io.Serializable;

import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.FiniteAlphabet;

/**
 * Everything one alignment's analysis produced: the alignment, its alphabet, the Fisher scores,
 * the correspondence analysis and its data model. A CAMA session file holds one serialized
 * configuration.
 */
public class CAMAConfiguration implements Serializable {

	/**
	 * Fixed so that configurations serialized earlier still load while the field set stays
	 * compatible; changing it makes reading existing session files fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2870164338216712634L;

	private CAMA.AlignmentType alignmentType;

	private AlphabetIndex alphabetIndex;

	private FiniteAlphabet alphabet;

	/**
	 * The matrix CAMAFrame's Fisher export writes out unchanged through MatrixWriter.
	 */
	private DoubleMatrix2D fisherScores;

	private CAMADataProvider dataProvider;

	private CorrespondenceAnalysis correspondenceAnalysis;

	private CADataModel dataModel;

	private String name;

	private boolean[] columnMask;

	private MultipleAlignment multipleAlignment;

	/**
	 * Transient, so it is skipped on serialization and is null in a configuration read back from a
	 * session file; code that reads it after loading must allow for null.
	 */
	private transient Alignment alignment;

	/**
	 * Unlike the transient alignment, this array is serialized together with the configuration.
	 */
	private Sequence[] sequenceOrder;

	public CAMA.AlignmentType getAlignmentType() {
		return alignmentType;
	}

	public void setAlignmentType(CAMA.AlignmentType alignmentType) {
		this.alignmentType = alignmentType;
	}

	public AlphabetIndex getAlphabetIndex() {
		return alphabetIndex;
	}

	public void setAlphabetIndex(AlphabetIndex alphabetIndex) {
		this.alphabetIndex = alphabetIndex;
	}

	public FiniteAlphabet getAlphabet() {
		return alphabet;
	}

	public void setAlphabet(FiniteAlphabet alphabet) {
		this.alphabet = alphabet;
	}

	public DoubleMatrix2D getFisherScores() {
		return fisherScores;
	}

	public void setFisherScores(DoubleMatrix2D fisherScores) {
		this.fisherScores = fisherScores;
	}

	public CAMADataProvider getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(CAMADataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public CorrespondenceAnalysis getCorrespondenceAnalysis() {
		return correspondenceAnalysis;
	}

	public void setCorrespondenceAnalysis(CorrespondenceAnalysis correspondenceAnalysis) {
		this.correspondenceAnalysis = correspondenceAnalysis;
	}

	public CADataModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(CADataModel dataModel) {
		this.dataModel = dataModel;
	}

	/**
	 * @return the name of the alignment file, the title of its frame.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return one entry per alignment column, true for the columns that are profile HMM columns.
	 */
	public boolean[] getColumnMask() {
		// Returns the stored array itself, so a caller's changes show here too; CAMAFrame's
		// ColumnMaskMap is built on this same array.
		return columnMask;
	}

	public void setColumnMask(boolean[] columnMask) {
		this.columnMask = columnMask;
	}

	public MultipleAlignment getMultipleAlignment() {
		return multipleAlignment;
	}

	public void setMultipleAlignment(MultipleAlignment multipleAlignment) {
		this.multipleAlignment = multipleAlignment;
	}

	public Alignment getAlignment() {
		return alignment;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public Sequence[] getSequenceOrder() {
		return sequenceOrder;
	}

	public void setSequenceOrder(Sequence[] sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}
}
