/*
 * Holds the two coordinate matrices of a correspondence analysis together with a selection flag
 * per point, and notifies two kinds of listeners. Scaling is applied in getValue when a value is
 * read, so the stored matrices are never changed and a scaling switch only needs a component
 * event. Every selection change ends in the private setSelected, which sets the flags on the
 * model's own Data objects and then fires one CADataChangedEvent. beginSelectionTransaction and
 * commitSelectionTransaction only notify listeners, so callers wrap several selection calls
 * between them. The listener list is transient and is created on first use.
 */
package de.cysalix.bioinformatik.ca;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.ca.annotation.CAAnnotation;
import de.cysalix.bioinformatik.ca.annotation.CAAnnotationProvider;
import de.cysalix.bioinformatik.ca.annotation.CADefaultAnnotationProvider;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * The results of a CorrespondenceAnalysis: the first data set holds the rows of the analysed
 * matrix (FF), the second its columns (GG), each point with one coordinate per component. A
 * scaled data set has its coordinates multiplied by the component's singular value.
 */
public class CADefaultModel implements CADataModel, Serializable {

	private static final long serialVersionUID = 5302893116672830311L;

	/**
	 * One point; its selection state is kept here.
	 */
	private class Data implements CAData, Serializable {

		private static final long serialVersionUID = -2470131866271546620L;

		/**
		 * dataSet is the index into the model's arrays; position is the row of this point in that
		 * data set's matrix.
		 */
		private int dataSet, position;

		private boolean selected;

		Data(int dataSet, int position) {
			this.dataSet = dataSet;
			this.position = position;
		}

		public void select() {
			// Goes through the model rather than setting the flag here, so listeners receive the
			// selection event.
			CADefaultModel.this.select(dataSet, position);
		}

		public void deselect() {
			removeSelection(dataSet, position);
		}

		public boolean isSelected() {
			return selected;
		}

		public String getName() {
			return (String) getAnnotation(CAAnnotation.NAME);
		}

		public Object getAnnotation(String key) {
			// Reads the model's current provider on each call, so a provider set later with
			// setAnnotation also applies to existing points.
			return annotation.getAnnotation(this, key);
		}

		public String getAnnotationLabel(String key) {
			return annotation.getLabel(key);
		}

		public Class getAnnotationClass(String key) {
			return annotation.getClass(key);
		}

		public String[] getAnnotationKeys() {
			return annotation.getKeys(dataSet);
		}

		public int getDataSetIdentifier() {
			return dataSet;
		}

		public double[] getValues() {
			return CADefaultModel.this.getValues(dataSet, position);
		}

		public String identifier() {
			return (String) getAnnotation(CAAnnotation.IDENTIFIER);
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * Both arrays have length two and are indexed by the data set identifier.
	 */
	private DoubleMatrix2D[] matrices = new DoubleMatrix2D[2];

	private Data[][] data = new Data[2][];

	private DoubleMatrix1D singularValues;

	private DoubleMatrix1D information;

	private CAAnnotationProvider annotation = new CADefaultAnnotationProvider();

	/**
	 * Zero-based component indexes shown on the x and y axis, x first; they index both the
	 * singular values and the matrix columns.
	 */
	private int[] components = { 0, 1 };

	private ScalingOptions scaling = ScalingOptions.SPECIES;

	/**
	 * Not saved with the model, so a saved session does not take the views along.
	 */
	private transient EventListenerList listeners;

	public CADefaultModel(CorrespondenceAnalysis analysis) {
		singularValues = analysis.getSingularValues();
		information = analysis.getInformation();
		setMatrix(FIRST_DATA_SET, analysis.getFF());
		setMatrix(SECOND_DATA_SET, analysis.getGG());
	}

	public void setAnnotation(CAAnnotationProvider annotation) {
		this.annotation = annotation;
	}

	public CAAnnotationProvider getAnnotation() {
		return annotation;
	}

	public double[] getValues(int dataSet, int position) {
		// The length comes from the number of singular values, so each matrix needs at least that
		// many columns.
		double[] values = new double[numberOfComponents()];
		for (int i = 0; i < values.length; i++)
			values[i] = getValue(dataSet, i, position);
		return values;
	}

	/**
	 * Sets the coordinates of a data set, one row per point and one column per component, and
	 * creates its points unselected.
	 */
	public void setMatrix(int dataSet, DoubleMatrix2D matrix) {
		matrices[dataSet] = matrix;
		// Replacing a matrix creates fresh points, which discards that data set's selection; no
		// event is fired here.
		data[dataSet] = new Data[matrix.rows()];
		for (int i = 0; i < matrix.rows(); i++)
			data[dataSet][i] = new Data(dataSet, i);
	}

	public DoubleMatrix2D getMatrix(int dataSet) {
		return matrices[dataSet];
	}

	public CAData getData(int dataSet, int position) {
		return data[dataSet][position];
	}

	public CAData[] getDataSet(int dataSet) {
		return data[dataSet];
	}

	public int sizeOfDataSet(int dataSet) {
		return data[dataSet].length;
	}

	public void setComponents(int[] components) {
		this.components = components;
		fireComponentsChanged();
	}

	public double getValue(int dataSet, int component, int position) {
		// Colt's getQuick does no bounds checking, so position and component must lie within the
		// matrix.
		double value = matrices[dataSet].getQuick(position, component);
		// && binds tighter than ||, so scaling applies with BOTH, with SPECIES on the first data
		// set only, or with SITES on the second only. For example, under SPECIES a stored 0.5 with
		// singular value 0.8 reads as 0.4 for a row point and stays 0.5 for a column point.
		if (scaling == ScalingOptions.BOTH || scaling == ScalingOptions.SPECIES
				&& dataSet == FIRST_DATA_SET || scaling == ScalingOptions.SITES
				&& dataSet == SECOND_DATA_SET)
			value *= singularValues.getQuick(component);
		return value;
	}

	public void setScaling(ScalingOptions scalingOption) {
		// Views redraw through componentsChanged, because the scaling changes every value they
		// read.
		scaling = scalingOption;
		fireComponentsChanged();
	}

	public DoubleMatrix1D getComponentInformations() {
		return information;
	}

	/**
	 * @return the two components shown, x first.
	 */
	public int[] getComponents() {
		return components;
	}

	public int numberOfComponents() {
		return singularValues.size();
	}

	public double minValueForComponent(int component) {
		// Covers both data sets with scaling applied; when both are empty the result stays
		// positive infinity (negative infinity for the maximum below).
		double min = Double.POSITIVE_INFINITY;
		for (int dataSet = 0; dataSet < 2; dataSet++)
			for (int i = 0; i < data[dataSet].length; i++)
				min = Math.min(min, getValue(dataSet, component, i));
		return min;
	}

	public double maxValueForComponent(int component) {
		double max = Double.NEGATIVE_INFINITY;
		for (int dataSet = 0; dataSet < 2; dataSet++)
			for (int i = 0; i < data[dataSet].length; i++)
				max = Math.max(max, getValue(dataSet, component, i));
		return max;
	}

	public void beginSelectionTransaction() {
		// Only notifies listeners; selection calls made before the commit still fire their own
		// events.
		for (CADataListener l : listeners().getListeners(CADataListener.class))
			l.selectionTransactionWillBegin();
	}

	public void commitSelectionTransaction() {
		for (CADataListener l : listeners().getListeners(CADataListener.class))
			l.selectionTransactionDidCommit();
	}

	public void select(int dataSet, int position) {
		select(new int[] { dataSet }, new int[] { position });
	}

	public void select(int[] dataSet, int[] position) {
		setSelected(dataSet, position, true);
	}

	public void select(CAData[] entries) {
		setSelected(entries, true);
	}

	public void removeSelection(int dataSet, int position) {
		removeSelection(new int[] { dataSet }, new int[] { position });
	}

	public void removeSelection(int[] dataSet, int[] position) {
		setSelected(dataSet, position, false);
	}

	public void removeSelection(CAData[] entries) {
		setSelected(entries, false);
	}

	public void clearSelection() {
		// getSelectedData returns this model's Data objects, so setSelected finds each one; an
		// event is fired even when nothing was selected.
		setSelected(getSelectedData(), false);
	}

	public CAData[] getSelectedData() {
		List<CAData> selected = new ArrayList<CAData>();
		for (int dataSet = 0; dataSet < 2; dataSet++)
			for (CAData d : getSelectedData(dataSet))
				selected.add(d);
		return selected.toArray(new CAData[selected.size()]);
	}

	public CAData[] getSelectedData(int dataSet) {
		List<CAData> selected = new ArrayList<CAData>();
		for (Data d : data[dataSet])
			if (d.selected)
				selected.add(d);
		return selected.toArray(new CAData[selected.size()]);
	}

	/**
	 * @return the points whose coordinates on the two shown components lie in the rectangle.
	 */
	public CAData[] getDataInRect(int dataSet, Rectangle2D boundingRectangle) {
		List<CAData> inside = new ArrayList<CAData>();
		for (int i = 0; i < data[dataSet].length; i++)
			if (boundingRectangle.contains(getValue(dataSet, components[0], i), getValue(
					dataSet, components[1], i)))
				inside.add(data[dataSet][i]);
		return inside.toArray(new CAData[inside.size()]);
	}

	public void addCADataListener(CADataListener listener) {
		listeners().add(CADataListener.class, listener);
	}

	public void removeCADataListener(CADataListener listener) {
		listeners().remove(CADataListener.class, listener);
	}

	public void addCAComponentListener(CAComponentListener listener) {
		listeners().add(CAComponentListener.class, listener);
	}

	public void removeCAComponentListener(CAComponentListener listener) {
		listeners().remove(CAComponentListener.class, listener);
	}

	private EventListenerList listeners() {
		// After deserialization the transient field is null, so it is created here on first use.
		if (listeners == null)
			listeners = new EventListenerList();
		return listeners;
	}

	private void setSelected(int[] dataSet, int[] position, boolean selected) {
		CAData[] entries = new CAData[position.length];
		for (int i = 0; i < entries.length; i++)
			entries[i] = data[dataSet[i]][position[i]];
		setSelected(entries, selected);
	}

	private void setSelected(CAData[] entries, boolean selected) {
		for (CAData d : entries)
			data[d.getDataSetIdentifier()][d.getPosition()].selected = selected;
		// One event per call, however many entries changed, including none.
		CADataChangedEvent e = new CADataChangedEvent(this);
		for (CADataListener l : listeners().getListeners(CADataListener.class))
			l.selectionChanged(e);
	}

	private void fireComponentsChanged() {
		// Shared by setComponents and setScaling, both of which change every plotted coordinate.
		CAComponentChangedEvent e = new CAComponentChangedEvent(this);
		for (CAComponentListener l : listeners().getListeners(CAComponentListener.class))
			l.componentsChanged(e);
	}
}
