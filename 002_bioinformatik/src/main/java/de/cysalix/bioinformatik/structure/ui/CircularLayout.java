/*
 * Places the nucleotides evenly on an open circle whose radius is twice the sequence length. It
 * then shifts the points so no x is negative and mirrors y against the largest y.
 */
package de.cysalix.bioinformatik.structure.ui;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CircularLayout extends RNASecondaryStructureLayout {

	public CircularLayout(String group) {
		super(group);
	}

	@Override
	protected void refreshCoordinates() {
		if (secondaryStructure == null)
			return;
		coordinateRect = new Rectangle2D.Double();
		String replacement = "";
		if (includeGaps)
			replacement = ".";
		int length = secondaryStructure.getAlignedSequence().replaceAll("-",
				replacement).length();
		coordinates = new Point2D[length];
		// Dividing by length + 2 leaves the circle open: with 10 nucleotides the step is 2π/12,
		// points sit at 1/12 to 10/12 of a turn, and three steps separate the last nucleotide from
		// the first.
		double inc = 2 * Math.PI / (length + 2);
		for (int i = 1; i <= length; i++)
			coordinates[i - 1] = new Point2D.Double(Math.cos(i * inc) * length
					* 2, Math.sin(i * inc) * length * 2);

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
			point.setLocation(point.getX() + xShift, maxY - point.getY());
			coordinateRect.add(point);
		}
		originalCoordinates = coordinates;
	}

}
