/*
 * Computes node positions by handing the structure to OlsenCalc, then shifts the returned points
 * so none has a negative coordinate and records their bounding box in coordinateRect. Until the
 * inherited run method rebuilds them at animation start, these points act as both start and
 * target, with zero distances.
 */
package de.cysalix.bioinformatik.structure.ui;

import de.cysalix.bioinformatik.structure.SecondaryStructure;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class OlsenLayout extends RNASecondaryStructureLayout {

	public OlsenLayout(String group) {
		super(group);
	}

	@Override
	protected void refreshCoordinates() {

		if(secondaryStructure==null) return;
		
		SecondaryStructure structure = secondaryStructure;
		// Without gaps, the layout is computed on a new structure built only from the name and
		// sequence.
		if(!includeGaps)
			structure = new SecondaryStructure(secondaryStructure.getName(), secondaryStructure.getSequence());
		
		OlsenCalc calc = new OlsenCalc(structure);
		
		try {
			coordinateRect = new Rectangle2D.Double();
			coordinates = calc.doCalc();

			distances = new Point2D[coordinates.length];
			int i = 0;
			for (Point2D p : coordinates) {
				coordinateRect.add(p);
				distances[i++] = new Point2D.Double(0, 0);
			}

			// A fresh Rectangle2D.Double starts at the origin, so the box always includes (0,0); a
			// minimum x of -3 gives a shift of 3, moving that point to 0.
			double translateX = coordinateRect.getMinX() < 0 ? Math.abs(coordinateRect.getMinX()) : 0;
			double translateY = coordinateRect.getMinY() < 0 ? Math.abs(coordinateRect.getMinY()) : 0;
			
			// shift into the positive range and recalculate rectangle
			coordinateRect = new Rectangle2D.Double();
			for(Point2D point : coordinates) {
				point.setLocation(point.getX() + translateX, point.getY() + translateY);
				coordinateRect.add(point);
			}
			
			// backup original coordinates
			originalCoordinates = coordinates;

		} catch (Exception e ) {
			// On failure coordinateRect is left as an empty box at the origin, while coordinates
			// keep their earlier value.
			e.printStackTrace();
		}

	}

}
