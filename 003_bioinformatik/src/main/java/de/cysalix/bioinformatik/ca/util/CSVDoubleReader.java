package de.cysalix.bioinformatik.ca.util;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a separated text file of numbers with headers: the first line holds the column headers
 * (after the corner field), each further line a row header and the row's values.
 */
public class CSVDoubleReader {

	protected String[] rowHeader;

	protected String[] colHeader;

	protected DoubleMatrix2D dataMatrix;

	/**
	 * @param filename - the name of the file to be read.
	 * @param separator - the text between two fields.
	 * @throws IOException - if the file cannot be read.
	 * @throws NumberFormatException - if a value is not a number.
	 */
	public CSVDoubleReader(String filename, String separator) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		String quoted = Pattern.quote(separator);
		List<String[]> rows = new ArrayList<String[]>();
		try {
			String[] header = reader.readLine().split(quoted);
			colHeader = new String[header.length - 1];
			System.arraycopy(header, 1, colHeader, 0, colHeader.length);
			String line;
			while ((line = reader.readLine()) != null)
				if (line.trim().length() > 0)
					rows.add(line.split(quoted));
		} finally {
			reader.close();
		}
		rowHeader = new String[rows.size()];
		dataMatrix = new DenseDoubleMatrix2D(rows.size(), colHeader.length);
		for (int i = 0; i < rowHeader.length; i++) {
			rowHeader[i] = rows.get(i)[0];
			for (int j = 0; j < colHeader.length; j++)
				dataMatrix.setQuick(i, j, Double.parseDouble(rows.get(i)[j + 1].trim()));
		}
	}
}
