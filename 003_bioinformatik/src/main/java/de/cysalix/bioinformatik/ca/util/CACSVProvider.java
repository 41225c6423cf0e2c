package de.cysalix.bioinformatik.ca.util;

import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.ca.CAData;
import de.cysalix.bioinformatik.ca.CADataModel;
import de.cysalix.bioinformatik.ca.CADataProvider;
import de.cysalix.bioinformatik.ca.annotation.CAAnnotationProvider;

import java.io.IOException;

/**
 * Provides the data matrix and the row and column headers read from a
 * separated text file as data and annotations.
 * Dataset 0 holds the row data, dataset 1 the column data.
 */
public class CACSVProvider extends CSVDoubleReader implements
		CAAnnotationProvider, CADataProvider {

	/**
	 * Constructs a new object for a given file.
	 * 
	 * @param filename - the name of the file to be read.
	 * @param separator - how the data is separated within the data body
	 * @throws IOException - if the File cannot be opened.
	 */
	public CACSVProvider(String filename, String separator) throws IOException {
		super(filename, separator);
	}
	
	/**
	 * @see de.cysalix.bioinformatik.ca.annotation.CAAnnotationProvider#getAnnotation(de.cysalix.bioinformatik.ca.CAData, java.lang.String)
	 */
	public Object getAnnotation(CAData data, String key) {
		if (key.equals("name")){
			switch (data.getDataSetIdentifier()) {
				case CADataModel.FIRST_DATA_SET:
					return rowHeader[data.getPosition()];
				case CADataModel.SECOND_DATA_SET:
					return colHeader[data.getPosition()];
				default:
					break;
			}
		} else if (key.equals("identifier"))
			return data.getDataSetIdentifier() + "-" + data.getPosition();
		
		return null;
	}

	/**
	 * @see de.cysalix.bioinformatik.ca.annotation.CAAnnotationProvider#getClass(java.lang.String)
	 */
	public Class getClass(String key) {
		if (key.equals("name"))
			return String.class;
		
		if (key.equals("identifier"))
			return String.class;
		
		return null;
	}

	/**
	 * @see de.cysalix.bioinformatik.ca.annotation.CAAnnotationProvider#getLabel(java.lang.String)
	 */
	public String getLabel(String key) {
		if (key.equals("identifier"))
			return "Identifier";
		
		if (key.equals("name"))
			return "Name";
		return null;
	}

	/**
	 * @see de.cysalix.bioinformatik.ca.CADataProvider#getLabel(int)
	 */
	public String getLabel(int dataSetIdentifier) {
		switch (dataSetIdentifier) {
			case CADataModel.FIRST_DATA_SET:
				return "Row data";
			case CADataModel.SECOND_DATA_SET:
				return "Column data";
			default:
				break;
		}
		return null;
	}

	/**
	 * @see de.cysalix.bioinformatik.ca.CADataProvider#getKeys(int)
	 */
	public String[] getKeys(int dataSetIdentifier) {
		return new String[]{"identifier","name"};
	}

	/**
	 * @return the double data matrix
	 */
	public DoubleMatrix2D getDataMatrix(){
		return dataMatrix;
	}
}
