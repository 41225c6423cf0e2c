/*
 * Swing file-chooser filter base with no members; subclasses implement accept and getDescription.
 */
package de.cysalix.bioinformatik.structure.ui;

import javax.swing.filechooser.FileFilter;

public abstract class ImageExportFilter extends FileFilter {
}
