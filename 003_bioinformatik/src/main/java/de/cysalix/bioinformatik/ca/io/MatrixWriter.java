package de.cysalix.bioinformatik.ca.io;

import cern.colt.matrix.DoubleMatrix2D;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a two-dimensional matrix into a tab-separated file.
 */

public class MatrixWriter extends FileWriter {

	/**
	 * Construct a FileWriter given a file name.
	 * @param fileName - String, The name of the file to write to.
	 * @throws java.io.IOException - If the named file exists but is a directory rather than a regular file, does not exist 
	 * but cannot be created, or cannot be opened for any other reason
	 */
	public MatrixWriter(String fileName) throws IOException {
		super(fileName);
	}

	/**
	 * Writes a two-dimensional matrix into a file.
	 * 
	 * @param matrix - the matrix to write into the file.
	 * @throws IOException - If some other I/O error occurs.
	 */
	public void writeMatrix(DoubleMatrix2D matrix) throws IOException{
		BufferedWriter bw = new BufferedWriter(this);
		for (int i=0; i < matrix.rows(); i++){
			for (int j=0; j < matrix.columns(); j++){
				if (j<matrix.columns()-1){
					bw.write(matrix.get(i,j) + "\t");
				}
				else{
					bw.write(matrix.get(i,j) + "\n");  
				}
			}
		}
		bw.close();
		
	}

}
