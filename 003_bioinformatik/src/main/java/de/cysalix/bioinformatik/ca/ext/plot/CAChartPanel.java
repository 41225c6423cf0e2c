/*
 * Plots a CADataModel through ModelDataset, which reads coordinates and selection live from the
 * model and fires a dataset change on each model event, so the chart redraws. The renderer paints
 * selected points black and can label them by name. A press records whether Shift was held;
 * ChartPanel later calls zoom with the dragged rectangle, and zoom uses that flag to select points
 * instead of zooming. Every selection change made with the mouse is wrapped in
 * beginSelectionTransaction and commitSelectionTransaction.
 */
package de.cysalix.bioinformatik.ca.ext.plot;

import de.cysalix.bioinformatik.ca.CAComponentChangedEvent;
import de.cysalix.bioinformatik.ca.CAComponentListener;
import de.cysalix.bioinformatik.ca.CAData;
import de.cysalix.bioinformatik.ca.CADataChangedEvent;
import de.cysalix.bioinformatik.ca.CADataListener;
import de.cysalix.bioinformatik.ca.CADataModel;

import java.awt.Color;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Plots both data sets of a CADataModel on the two components it shows, selected points
 * highlighted. A click selects the point under the mouse (with Ctrl it toggles that point), a
 * drag with Shift selects all points in the rectangle, a plain drag zooms.
 */
public class CAChartPanel extends ChartPanel implements ChartMouseListener {

	/**
	 * The points of the model, series = data set; a point is marked while it is selected.
	 */
	private class ModelDataset extends AbstractXYDataset implements XYMarkableDataset,
			CADataListener, CAComponentListener {

		/**
		 * The series index is used directly as the model's data set identifier.
		 */
		public int getSeriesCount() {
			return 2;
		}

		public Comparable getSeriesKey(int series) {
			return model.getAnnotation().getLabel(series);
		}

		public int getItemCount(int series) {
			return model.sizeOfDataSet(series);
		}

		public Number getX(int series, int item) {
			// Nothing is cached, so new components or scaling show up on the next redraw.
			return model.getValue(series, model.getComponents()[0], item);
		}

		public Number getY(int series, int item) {
			return model.getValue(series, model.getComponents()[1], item);
		}

		public boolean isMarked(int series, int item) {
			return model.getData(series, item).isSelected();
		}

		public void selectionChanged(CADataChangedEvent e) {
			// setSelected fires once per call, so a click that clears and then selects redraws
			// twice.
			fireDatasetChanged();
		}

		public void selectionTransactionWillBegin() {
		}

		public void selectionTransactionDidCommit() {
		}

		public void componentsChanged(CAComponentChangedEvent e) {
			// The components named in the axis labels have changed, so the labels are renewed
			// along with the data.
			updateAxisLabels();
			fireDatasetChanged();
		}
	}

	private CADataModel model;

	private XYLineAndShapeRenderer renderer;

	private boolean selectionDrag;

	public CAChartPanel(CADataModel model) {
		// The chart is set below, once the dataset and renderer exist.
		super(null);
		this.model = model;
		final ModelDataset dataset = new ModelDataset();
		// The dataset listens to the model for its whole life; it is never removed here.
		model.addCADataListener(dataset);
		model.addCAComponentListener(dataset);

		// Points only (no lines); selected points are black, the rest keep their series colour.
		renderer = new XYLineAndShapeRenderer(false, true) {
			public Paint getItemPaint(int series, int item) {
				return dataset.isMarked(series, item) ? Color.BLACK : super.getItemPaint(series,
						item);
			}
		};
		// The tooltip of each point is its name.
		renderer.setBaseToolTipGenerator((XYDataset d, int series, int item) -> model
				.getData(series, item).getName());
		// labels only for selected points, shown while setShowsSelectedItemLabels(true)
		renderer.setBaseItemLabelGenerator((XYDataset d, int series, int item) -> {
			CAData data = model.getData(series, item);
			return data.isSelected() ? data.getName() : null;
		});
		NumberAxis x = new NumberAxis(), y = new NumberAxis();
		// The axis range follows the data instead of being stretched to include zero.
		x.setAutoRangeIncludesZero(false);
		y.setAutoRangeIncludesZero(false);
		setChart(new JFreeChart(new XYPlot(dataset, x, y, renderer)));
		updateAxisLabels();
		addChartMouseListener(this);
	}

	public boolean showsSelectedItemLabels() {
		return renderer.getBaseItemLabelsVisible();
	}

	public void setShowsSelectedItemLabels(boolean show) {
		renderer.setBaseItemLabelsVisible(show);
	}

	private void updateAxisLabels() {
		XYPlot plot = getChart().getXYPlot();
		plot.getDomainAxis().setLabel(componentLabel(model.getComponents()[0]));
		plot.getRangeAxis().setLabel(componentLabel(model.getComponents()[1]));
	}

	private String componentLabel(int component) {
		return String.format("Component %d (%.1f%%)", component + 1, model
				.getComponentInformations().getQuick(component) * 100);
	}

	public void chartMouseClicked(ChartMouseEvent event) {
		model.beginSelectionTransaction();
		// Ctrl is read from the mouse event behind the chart event.
		boolean toggle = event.getTrigger().isControlDown();
		// Without Ctrl, a click on empty space only clears the selection.
		if (!toggle)
			model.clearSelection();
		if (event.getEntity() instanceof XYItemEntity) {
			XYItemEntity entity = (XYItemEntity) event.getEntity();
			CAData data = model.getData(entity.getSeriesIndex(), entity.getItem());
			// With Ctrl, a click removes a selected point from the selection or adds an unselected
			// one.
			if (toggle && data.isSelected())
				data.deselect();
			else
				data.select();
		}
		model.commitSelectionTransaction();
	}

	public void chartMouseMoved(ChartMouseEvent event) {
	}

	public void mousePressed(MouseEvent e) {
		// Recorded before ChartPanel starts its drag, since zoom is called only after release and
		// cannot see the keys.
		selectionDrag = e.isShiftDown();
		super.mousePressed(e);
	}

	/**
	 * Selects the points in the dragged rectangle when the drag began with Shift, else zooms.
	 */
	public void zoom(Rectangle2D selection) {
		if (!selectionDrag) {
			super.zoom(selection);
			return;
		}
		XYPlot plot = getChart().getXYPlot();
		Rectangle2D area = getScreenDataArea();
		ValueAxis x = plot.getDomainAxis(), y = plot.getRangeAxis();
		double x0 = x.java2DToValue(selection.getMinX(), area, plot.getDomainAxisEdge());
		double x1 = x.java2DToValue(selection.getMaxX(), area, plot.getDomainAxisEdge());
		// Screen y grows downward while values grow upward, so the lower screen edge gives the
		// smaller value. A drag from screen y 100 to 200 sets y0 from 200.
		double y0 = y.java2DToValue(selection.getMaxY(), area, plot.getRangeAxisEdge());
		double y1 = y.java2DToValue(selection.getMinY(), area, plot.getRangeAxisEdge());
		// The rectangle is in data coordinates, which getDataInRect compares with the shown,
		// scaled components.
		Rectangle2D rect = new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0);
		model.beginSelectionTransaction();
		// A Shift drag replaces the selection instead of adding to it.
		model.clearSelection();
		model.select(model.getDataInRect(CADataModel.FIRST_DATA_SET, rect));
		model.select(model.getDataInRect(CADataModel.SECOND_DATA_SET, rect));
		model.commitSelectionTransaction();
	}
}
