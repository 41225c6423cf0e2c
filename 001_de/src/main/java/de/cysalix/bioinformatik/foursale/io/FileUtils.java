package de.cysalix.bioinformatik.foursale.io;

import java.io.File;

/**
 * Helpers for the file filters.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * @return the text after the last '.' of the file name in lower case, or null if there is none
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1)
			return name.substring(i + 1).toLowerCase();
		return null;
	}
}
