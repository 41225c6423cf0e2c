/*
 * Integer codes that name the first data set, the second data set, or both together.
 */
package de.cysalix.bioinformatik.ca;

public interface CAConstants {

	public static final int FIRST_DATA_SET = 0, SECOND_DATA_SET = 1,
			BOTH_DATA_SETS = 2;
}
