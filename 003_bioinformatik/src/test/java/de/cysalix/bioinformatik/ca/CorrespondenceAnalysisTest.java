/*
 * Tests correspondence analysis on a small 3 by 5 count table. Each test builds the analysis from
 * a supplier of the matrix, runs it and reads the data model from get. Every hand computation adds
 * 1 to each cell, matching the shift the analysis applies before it works on the data. The checks
 * cover standard coordinates, the scaling options, inertia against a direct chi-square
 * computation, component choice in the plot, and the order of selection events.
 */
package de.cysalix.bioinformatik.ca;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import de.cysalix.bioinformatik.ca.ext.plot.CA2DComponentChooser;
import de.cysalix.bioinformatik.ca.ext.plot.CAChartPanel;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class CorrespondenceAnalysisTest {

	/**
	 * Some cells are 0, so the shift by 1 matters: after it every cell is positive.
	 */
	static final double[][] DATA = { { 5, 1, 0, 2, 7 }, { 1, 6, 3, 0, 2 }, { 0, 2, 8, 4, 1 } };

	static CADataModel analyse(double[][] data) throws Exception {
		// run is called directly, so the analysis finishes on the test thread before get reads its
		// model.
		CorrespondenceAnalysis ca = new CorrespondenceAnalysis(() -> new DenseDoubleMatrix2D(data));
		ca.run();
		return ca.get();
	}

	/**
	 * Standard coordinates: on every component, the mass-weighted squares of each point set sum
	 * to 1. The masses are those of the data shifted by 1, as the analysis shifts it.
	 */
	@Test
	void coordinatesAreStandardForBothShapes() throws Exception {
		for (boolean transpose : new boolean[] { false, true }) {
			DoubleMatrix2D data = new DenseDoubleMatrix2D(DATA);
			if (transpose)
				data = data.viewDice().copy();
			CADataModel model = analyse(data.toArray());
			// With NONE, getValue returns standard coordinates without any singular value factor.
			model.setScaling(CADataModel.ScalingOptions.NONE);
			assertEquals(data.rows(), model.sizeOfDataSet(CADataModel.FIRST_DATA_SET));
			assertEquals(data.columns(), model.sizeOfDataSet(CADataModel.SECOND_DATA_SET));
			// This is the grand total after the shift. For DATA it is 42 + 15 = 57, and row 0 then
			// has mass (15 + 5) / 57.
			double total = data.zSum() + data.size();
			for (int k = 0; k < model.numberOfComponents() - 1; k++) {
				double rows = 0, columns = 0;
				for (int i = 0; i < data.rows(); i++)
					rows += (data.viewRow(i).zSum() + data.columns()) / total
							* Math.pow(model.getValue(0, k, i), 2);
				for (int j = 0; j < data.columns(); j++)
					columns += (data.viewColumn(j).zSum() + data.rows()) / total
							* Math.pow(model.getValue(1, k, j), 2);
				assertEquals(1, rows, 1e-9);
				assertEquals(1, columns, 1e-9);
			}
		}
	}

	@Test
	void scalingMultipliesTheChosenSetsBySingularValues() throws Exception {
		CorrespondenceAnalysis ca = new CorrespondenceAnalysis(() -> new DenseDoubleMatrix2D(DATA));
		ca.run();
		CADataModel model = ca.get();
		// Index 1 is used because component 1 is the one checked below.
		double sv = ca.getSingularValues().get(1);
		// SPECIES, SITES, BOTH, NONE: factors of the first and the second data set
		double[][] factors = { { sv, 1 }, { 1, sv }, { sv, sv }, { 1, 1 } };
		for (CADataModel.ScalingOptions option : CADataModel.ScalingOptions.values()) {
			model.setScaling(option);
			// FF and GG hold the standard coordinates of the first and second data sets, and each
			// option multiplies them by the factors listed above.
			assertEquals(ca.getFF().get(2, 1) * factors[option.ordinal()][0], model.getValue(0, 1, 2), 1e-12);
			assertEquals(ca.getGG().get(3, 1) * factors[option.ordinal()][1], model.getValue(1, 1, 3), 1e-12);
		}
	}

	/**
	 * By hand from the shifted data: the squared singular values are the inertias and sum to
	 * chi^2/n, and a row's principal coordinate is its profile's average of the column standard
	 * coordinates.
	 */
	@Test
	void inertiaAndCoordinatesAgreeWithAHandComputation() throws Exception {
		CorrespondenceAnalysis ca = new CorrespondenceAnalysis(() -> new DenseDoubleMatrix2D(DATA));
		ca.run();
		// r, c and n are the row sums, column sums and total of the shifted table.
		double n = 0, inertia = 0;
		double[] r = new double[3], c = new double[5];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 5; j++) {
				n += DATA[i][j] + 1;
				r[i] += DATA[i][j] + 1;
				c[j] += DATA[i][j] + 1;
			}
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 5; j++)
				inertia += Math.pow((DATA[i][j] + 1) * n - r[i] * c[j], 2) / (r[i] * c[j] * n * n);
		assertEquals(inertia, ca.getSingularValues().zDotProduct(ca.getSingularValues()), 1e-12);
		for (int k = 0; k < 2; k++) {
			double sv = ca.getSingularValues().get(k);
			// The information of a component is its share of the total inertia.
			assertEquals(sv * sv / inertia, ca.getInformation().get(k), 1e-12);
			for (int i = 0; i < 3; i++) {
				double average = 0;
				for (int j = 0; j < 5; j++)
					average += (DATA[i][j] + 1) / r[i] * ca.getGG().get(j, k);
				// The principal coordinate is the singular value times the standard coordinate in
				// FF, and it must equal the profile-weighted mean of the column standard
				// coordinates.
				assertEquals(average, ca.getFF().get(i, k) * sv, 1e-9);
			}
		}
		assertEquals(ca.getFF().viewColumn(1), ca.getFirstValuesForComponent(1));
		assertEquals(ca.getGG().viewColumn(1), ca.getSecondValuesForComponent(1));
	}

	@Test
	void componentChoiceMovesThePoints() throws Exception {
		CADataModel model = analyse(DATA);
		CAChartPanel chart = new CAChartPanel(model);
		CA2DComponentChooser chooser = new CA2DComponentChooser();
		chooser.setModel(model);
		assertArrayEquals(new int[] { 0, 1 }, model.getComponents());
		((JComboBox) chooser.getComponent(3)).setSelectedIndex(2);
		assertArrayEquals(new int[] { 0, 2 }, model.getComponents());
		// Axis labels count components from 1, so component 2 appears as "Component 3".
		assertTrue(chart.getChart().getXYPlot().getRangeAxis().getLabel().startsWith("Component 3"));
		double x = model.getValue(0, 0, 1), y = model.getValue(0, 2, 1);
		// A rectangle 2e-9 wide around point 1's coordinates on components 0 and 2 must hold only
		// that point, so the hit test uses the chosen pair.
		CAData[] inside = model.getDataInRect(0, new Rectangle2D.Double(x - 1e-9, y - 1e-9, 2e-9, 2e-9));
		assertEquals(1, inside.length);
		assertEquals(1, inside[0].getPosition());
	}

	@Test
	void selectionNotifiesListeners() throws Exception {
		CADataModel model = analyse(DATA);
		List<String> calls = new ArrayList<String>();
		model.addCADataListener(new CADataListener() {
			public void selectionChanged(CADataChangedEvent e) {
				calls.add("changed " + model.getSelectedData().length);
			}

			public void selectionTransactionWillBegin() {
				calls.add("begin");
			}

			public void selectionTransactionDidCommit() {
				calls.add("commit");
			}
		});
		model.beginSelectionTransaction();
		// Selects point 2 of set 0 and point 4 of set 1. Every change fires selectionChanged even
		// inside the transaction, while begin and commit fire once each.
		model.select(new int[] { 0, 1 }, new int[] { 2, 4 });
		model.getData(1, 0).select();
		// Removing point 2 of set 0 leaves points 0 and 4 of set 1, so the count drops from 3 to
		// 2.
		model.removeSelection(0, 2);
		model.commitSelectionTransaction();
		assertEquals(List.of("begin", "changed 2", "changed 3", "changed 2", "commit"), calls);
		assertEquals(2, model.getSelectedData(1).length);
		// The second selected point of set 1 is the one at position 4.
		assertEquals("1-4", model.getSelectedData(1)[1].getName());
		model.clearSelection();
		assertEquals(0, model.getSelectedData().length);
	}
}
