/*
 * Lays out an RNA secondary structure by taking point coordinates from a Structure built from the
 * aligned sequence string. It then moves the points so no x is negative and mirrors y against the
 * largest y, keeping every y at zero or above.
 */
package de.cysalix.bioinformatik.structure.ui;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class BruccoleriLayout extends RNASecondaryStructureLayout {

	public BruccoleriLayout(String group) {
		super(group);
	}

	@Override
	protected void refreshCoordinates() {
		if (secondaryStructure == null)
			return;
		coordinateRect = new Rectangle2D.Double();
		// Gaps are removed unless includeGaps is set, in which case each '-' becomes '.' and still
		// takes a position.
		String replacement = "";
		if (includeGaps)
			replacement = ".";
		Structure s = new Structure(secondaryStructure.getAlignedSequence()
				.replaceAll("-", replacement));
		coordinates = s.getCoordinates(10.0, 10.0, 30.0, 30.0);
		distances = new Point2D[coordinates.length];
		int i = 0;
		for (Point2D p : coordinates) {
			coordinateRect.add(p);
			distances[i++] = new Point2D.Double(0, 0);
		}
		double xShift = coordinateRect.getMinX() < 0 ? Math.abs(coordinateRect
				.getMinX()) : 0;
		double yShift = coordinateRect.getMinY() < 0 ? Math.abs(coordinateRect
				.getMinY()) : 0;
		double maxY = coordinateRect.getMaxY();
		// flip y coordinates
		coordinateRect = new Rectangle2D.Double();
		for (Point2D point : coordinates) {
			// Computing maxY - y sends the highest point to y = 0.
			point.setLocation(point.getX() + xShift, maxY - point.getY());
			coordinateRect.add(point);
		}
		originalCoordinates = coordinates;
	}
}
