package de.cysalix.bioinformatik.structure.cbc.io;

import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.structure.cbc.CBCMatrix;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for the CBC matrix formats: 0 comma separated table, 1 tab separated table (both with
 * a head row of the names), 2 PHYLIP distance matrix (the number of sequences, then each name cut
 * or filled to 10 characters and its row).
 */
public class CBCTableExportFilter extends FileFilter {

	private static final String[] DESCRIPTIONS = { "CBC table (comma separated)", "CBC table (tab separated)",
			"CBC distance matrix (PHYLIP)" };

	private static final String[] EXTENSIONS = { "csv", "txt", "dist" };

	private static final String[] SEPARATORS = { ",", "\t", " " };

	private int format;

	public CBCTableExportFilter(int format) {
		this.format = format;
	}

	public String getDescription() {
		return DESCRIPTIONS[format];
	}

	public boolean accept(File pathname) {
		return pathname.isDirectory() || EXTENSIONS[format].equals(FileUtils.getExtension(pathname));
	}

	/**
	 * @return a writer of this filter's format; the matrix is flushed to out, which stays open
	 */
	public CBCMatrixWriter getWriter(final Writer out) {
		return new CBCMatrixWriter() {
			public void writeMatrix(CBCMatrix matrix) throws IOException {
				int n = matrix.getSize().width;
				String separator = SEPARATORS[format];
				if (format == 2) {
					out.write(n + "\n");
				} else {
					for (int i = 0; i < n; i++) {
						out.write(separator + matrix.getSequence(i).getName());
					}
					out.write("\n");
				}
				for (int i = 0; i < n; i++) {
					String name = matrix.getSequence(i).getName();
					out.write(format == 2 ? String.format("%-10.10s", name) : name);
					for (int j = 0; j < n; j++) {
						out.write(separator + matrix.getCBCs(i, j).length);
					}
					out.write("\n");
				}
				out.flush();
			}
		};
	}
}
