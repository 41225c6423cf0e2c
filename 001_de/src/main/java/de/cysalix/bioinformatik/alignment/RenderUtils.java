package de.cysalix.bioinformatik.alignment;

import java.awt.Font;

/**
 * Sizes shared by the alignment views, the character renderer and the name lists.
 */
public final class RenderUtils {

	private RenderUtils() {
	}

	/**
	 * The pixel size of a glyph of the font, its point size at 72 dpi: 12 for a 12-point font, which
	 * gives 14-pixel cells and 17-pixel rows.
	 */
	public static int pixelSizeForFont(Font font) {
		return font.getSize();
	}
}
