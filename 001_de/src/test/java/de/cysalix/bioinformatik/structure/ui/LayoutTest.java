package de.cysalix.bioinformatik.structure.ui;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.structure.SecondaryStructure;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class LayoutTest {

	@Test
	void onePointPerBase() {
		// 22 columns, 3 of them gaps
		SecondaryStructure structure = new SecondaryStructure("s", "((-(...)..((...-)).-))");
		for (RNASecondaryStructureLayout layout : new RNASecondaryStructureLayout[] {
				new OlsenLayout("g"), new BruccoleriLayout("g"), new CircularLayout("g") }) {
			layout.setSecondaryStructure(structure);
			assertPoints(structure.length() - 3, layout.coordinates);
			layout.setIncludeGaps(true);
			assertPoints(structure.length(), layout.coordinates);
		}
	}

	@Test
	void bruccoleriSpacing() {
		// neighbours on the backbone and paired bases stand the given distances apart
		Point2D[] p = new Structure("..((((...))..((.....))))..").getCoordinates(10, 10, 30, 20);
		for (int i = 1; i < p.length; i++) {
			assertTrue(p[i].distance(p[i - 1]) >= 30 - 1e-6, "backbone " + i);
		}
		assertEquals(20, p[2].distance(p[23]), 1e-6);
		assertEquals(20, p[13].distance(p[21]), 1e-6);
		for (int i = 0; i < p.length; i++) {
			for (int j = i + 1; j < p.length; j++) {
				assertTrue(p[i].distance(p[j]) > 10, i + " and " + j + " overlap");
			}
		}
	}

	private static void assertPoints(int n, Point2D[] points) {
		assertEquals(n, points.length);
		for (Point2D p : points) {
			assertFalse(Double.isNaN(p.getX()) || Double.isNaN(p.getY()));
		}
	}
}
