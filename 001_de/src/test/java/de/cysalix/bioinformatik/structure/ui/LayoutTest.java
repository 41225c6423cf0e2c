/*
 * Tests the RNA structure layouts and the structure viewer. The layout tests build layout objects
 * directly and check how many points they return and how far apart those points are. The viewer
 * tests call start() first, which builds FourSale once for the whole class. They then drive
 * RNAView and RNAStructurePalette, changing selections on the Swing event thread through
 * invokeAndWait. settled() waits for the view's prefuse actions before it reads a node position.
 */
package de.cysalix.bioinformatik.structure.ui;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.SequenceStructureAlignmentFrame;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import prefuse.Visualization;
import prefuse.visual.VisualItem;
import prefuse.visual.VisualTable;

class LayoutTest {

	@Test
	void onePointPerBase() {
		// 22 columns, 3 of them gaps
		SecondaryStructure structure = new SecondaryStructure("s", "((-(...)..((...-)).-))");
		for (RNASecondaryStructureLayout layout : new RNASecondaryStructureLayout[] {
				new OlsenLayout("g"), new BruccoleriLayout("g"), new CircularLayout("g") }) {
			layout.setSecondaryStructure(structure);
			// With gaps left out there are 22 − 3 = 19 points. assertPoints also fails on a NaN
			// coordinate.
			assertPoints(structure.length() - 3, layout.coordinates);
			layout.setIncludeGaps(true);
			// The field is read again right after the flag changes, without setting the structure
			// again. So the layout must have coordinates for all 22 columns at this point.
			assertPoints(structure.length(), layout.coordinates);
		}
	}

	@Test
	void bruccoleriSpacing() {
		// neighbours on the backbone and paired bases stand the given distances apart
		Point2D[] p = new Structure("..((((...))..((.....))))..").getCoordinates(10, 10, 30, 20);
		for (int i = 1; i < p.length; i++) {
			// The backbone step may be longer than 30 but not shorter. The 1e-6 allows for
			// rounding.
			assertTrue(p[i].distance(p[i - 1]) >= 30 - 1e-6, "backbone " + i);
		}
		// In this structure column 2 pairs with 23 and column 13 pairs with 21. Paired bases must
		// sit exactly 20 apart.
		assertEquals(20, p[2].distance(p[23]), 1e-6);
		assertEquals(20, p[13].distance(p[21]), 1e-6);
		// Each of the 325 pairs among the 26 points must be more than 10 apart.
		for (int i = 0; i < p.length; i++) {
			for (int j = i + 1; j < p.length; j++) {
				assertTrue(p[i].distance(p[j]) > 10, i + " and " + j + " overlap");
			}
		}
	}

	@TempDir
	static File dir;

	/** FourSale started in a folder of its own, for the colours the structure viewer draws with. */
	private static void start() {
		// FourSale is built only once, because every later call sees a main window and returns.
		if (FourSale.getMainWindow() != null) return;
		String cwd = System.getProperty("user.dir");
		// user.dir points at the shared temp folder only while FourSale is constructed. It is
		// restored right after.
		System.setProperty("user.dir", dir.getPath());
		new FourSale();
		System.setProperty("user.dir", cwd);
	}

	@Test
	void drawingKeepsAPickedRange() throws Exception {
		start();
		RNAView view = new RNAView("v");
		view.setSequence(new RNASequence(new Sequence("s", "GGGAAACCC"), "(((...)))"));
		// invokeAndWait runs the selection on the event thread and waits for it. The loop then
		// checks that all of columns 2 to 6 are still selected.
		SwingUtilities.invokeAndWait(() -> view.getSelectionModel().setSelectionInterval(2, 6));
		for (int i = 2; i <= 6; i++) assertTrue(view.getSelectionModel().isSelectedIndex(i), "column " + i);
	}

	@Test
	void paletteShowsTheSameFrameAgain() throws Exception {
		start();
		RNAStructurePalette palette = new RNAStructurePalette();
		RNAView view = find(palette);
		SequenceStructureAlignmentFrame a = frame();
		// The frame is set, a row is selected in it, the frame is cleared and the same frame is
		// set again. The test expects the view to be visible after that.
		SwingUtilities.invokeAndWait(() -> {
			palette.setFrame(a);
			a.getEditor().getSequenceSelectionModel().setSelectionInterval(0, 0);
			palette.setFrame(null);
			palette.setFrame(a);
		});
		assertTrue(view.isVisible(), "the same frame again shows its sequence");
	}

	@Test
	void bruccoleriLayoutByItsName() throws Exception {
		start();
		RNAView view = new RNAView("v");
		view.setSequence(new RNASequence(new Sequence("s", "GGGAAACCC"), "(((...)))"));
		// The first position is taken with the layout the view starts with, before the switch.
		Point2D olsen = settled(view);
		view.setLayout(RNAView.BRUCCOLERI_LAYOUT);
		Point2D bruccoleri = settled(view);
		assertTrue(olsen.distance(bruccoleri) > 1);
	}

	/** Where the loop's middle base rests once the view's actions have run. */
	private static Point2D settled(RNAView view) throws InterruptedException {
		Visualization vis = view.getVisualization();
		// The loop always waits at least 5 rounds of 50 ms. It then keeps waiting while filter,
		// visibility or animate is scheduled, for at most 200 rounds (10 s).
		for (int i = 0; i < 200 && (i < 5 || vis.getAction("filter").isScheduled()
				|| vis.getAction("visibility").isScheduled() || vis.getAction("animate").isScheduled()); i++)
			Thread.sleep(50);
		// Row 4 is the middle of the three unpaired bases in "(((...)))".
		VisualItem item = ((VisualTable) vis.getVisualGroup("tree.nodes")).getItem(4);
		return new Point2D.Double(item.getX(), item.getY());
	}

	private static SequenceStructureAlignmentFrame frame() {
		return new SequenceStructureAlignmentFrame("f", new SequenceStructureAlignment(new ArrayList<RNASequence>(
				Arrays.asList(new RNASequence(new Sequence("a", "GCAAC"), "((.))")))));
	}

	private static RNAView find(Container c) {
		for (Component k : c.getComponents()) {
			// The search is depth first and returns the first RNAView met, or null if none is
			// found.
			RNAView v = k instanceof RNAView ? (RNAView) k : k instanceof Container ? find((Container) k) : null;
			if (v != null) return v;
		}
		return null;
	}

	private static void assertPoints(int n, Point2D[] points) {
		assertEquals(n, points.length);
		for (Point2D p : points) {
			assertFalse(Double.isNaN(p.getX()) || Double.isNaN(p.getY()));
		}
	}
}
