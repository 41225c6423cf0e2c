package de.cysalix.bioinformatik.ca.gui;

import de.cysalix.bioinformatik.ca.CAData;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * This is the interface for pixel renderers
 */
public interface CAPointRenderer {
	static final int NORMAL = 0;
	
	static final int HIGHLIGHTED = 1;
	
	static final int MOUSE_OVER = 2;
	
	static final int SELECTED = 3;
	
	static final int DISABLED = 4;
	
	static final int ANNOTATION = 5;
	
	/**
	 * Set the pixel array for the renderer
	 * @param pixelArray The data for the renderer
	 */
	void setPixelArray(CAData[][] pixelArray);
	
	/**
	 * Set the size of the image
	 * @param dataSetIdentifier The dataset to set the size for
	 * @param dataDimension The size to set for the dataset
	 */
	void setDataDimension(int dataSetIdentifier, Dimension dataDimension);
	
	/**
	 * Draw the point (in data coordinates) to the graphics context using normal rendering.
	 * @param g The graphics context
	 * @param p The position in data coordinates
	 */
	void drawAt(Graphics2D g, Point2D p, CAData data);

	/**
	 * Draw the point (in data coordinates) to the graphics context using highlighting rendering.
	 * @param g The graphics context
	 * @param p The position in data coordinates
	 */
	void drawHighlightingAt(Graphics2D g, Point2D p, CAData data);
	
	/**
	 * Draw the point (in data coordinates) to the graphics context using selection rendering.
	 * @param g The graphics context
	 * @param p The position in data coordinates
	 */
	void drawSelectionAt(Graphics2D g, Point2D p, CAData data);
	
	/**
	 * Annotate a data point.
	 * @param g The graphics context
	 * @param p The position in data coordinates
	 */
	void annotateDataAt(Graphics2D g, Point2D p, CAData data);
}
