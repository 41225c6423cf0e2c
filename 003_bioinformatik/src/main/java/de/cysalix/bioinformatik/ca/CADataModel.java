package de.cysalix.bioinformatik.ca;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.ca.annotation.CAAnnotationProvider;

import java.awt.geom.Rectangle2D;

/**
 * An interface for a {@link DoubleMatrix2D} of results from a correspondence
 * analysis.
 */
public interface CADataModel extends CAConstants {

	/**
	 * toString returns the display text, so the constants can be shown directly in a list or combo
	 * box.
	 */
	public enum ScalingOptions {
		SPECIES("Scale sequences"), SITES("Scale sites"), BOTH("Scale both"), NONE(
				"No scaling");

		private String text;

		private ScalingOptions(String text) {
			this.text = text;

		}

		public String toString() {
			return text;
		}
	};

	/**
	 * Sets an annotation provider for this model.
	 * 
	 * @param annotation
	 */
	public void setAnnotation(CAAnnotationProvider annotation);

	/**
	 * Gets the annotation provider for this model.
	 * 
	 * @return
	 */
	public CAAnnotationProvider getAnnotation();
	
	/**
	 * Gets the values for one point for all components.
	 * 
	 * @param dataSet the data set of one point.
	 * @param column the point position.
	 * 
	 * @return
	 */
	public double[] getValues(int dataSet, int column);

	/**
	 * Sets the model matrix for a data set.
	 * 
	 * @param dataSet the data set for which the matrix should be set.
	 * @param matrix the matrix.
	 */
	public void setMatrix(int dataSet, DoubleMatrix2D matrix);

	/**
	 * Gets the model matrix.
	 * 
	 * @param dataSet
	 * @return
	 */
	public DoubleMatrix2D getMatrix(int dataSet);

	/**
	 * @return Gets a Object for a dataSet.
	 */
	public CAData getData(int dataSet, int position);

	/**
	 * Gets an array of objects for the data set.
	 * 
	 * @param dataSet
	 * @return
	 */
	public CAData[] getDataSet(int dataSet);

	/**
	 * Gets the size of a data set.
	 * 
	 * @param dataSet
	 * @return
	 */
	public int sizeOfDataSet(int dataSet);

	/**
	 * Informs the data model that this components where shown last.
	 * 
	 * @param components
	 */
	public void setComponents(int[] components);
	
	/**
	 * Gets the value of a point of a data set for a component.
	 * 
	 * @param dataSet
	 * @param component
	 * @param position
	 * @return
	 */
	public double getValue(int dataSet, int component, int position);

	/**
	 * Chooses which data sets get their coordinates scaled, as listed in ScalingOptions.
	 */
	public void setScaling(CADataModel.ScalingOptions scalingOption);

	/**
	 * Gets the percent values of inertia for all components.
	 * 
	 * @return
	 */
	public DoubleMatrix1D getComponentInformations();

	/**
	 * Gets an array of all components present in this model.
	 * 
	 * @return
	 */
	public int[] getComponents();

	/**
	 * Gets the number of components present in this model.
	 * @return
	 */
	public int numberOfComponents();
	
	/**
	 * Gets the lowest value for that component.
	 * 
	 * @param component
	 * @return
	 */
	public double minValueForComponent(int component);

	/**
	 * Gets the highest value for that component.
	 * 
	 * @param component
	 * @return
	 */
	public double maxValueForComponent(int component);

	/**
	 * Starts a batch of selection changes; listeners receive selectionTransactionWillBegin.
	 */
	public void beginSelectionTransaction();

	/**
	 * Ends the batch started by beginSelectionTransaction; listeners receive
	 * selectionTransactionDidCommit.
	 */
	public void commitSelectionTransaction();

	/**
	 * Selects the object specified by its dataSet and its position.
	 * 
	 * @param dataSet
	 * @param position
	 */
	public void select(int dataSet, int position);

	/**
	 * Selects the objects specified by dataSet and position.
	 * 
	 * @param dataSet
	 * @param position
	 */
	public void select(int[] dataSet, int[] position);

	/**
	 * Selects the given points; each entry carries its own data set and position.
	 */
	public void select(CAData[] entries);

	/**
	 * Removes the selection of the object specified by its data set and its
	 * position from the selection.
	 * 
	 * @param dataSet
	 * @param position
	 */
	public void removeSelection(int dataSet, int position);

	/**
	 * Removes the selection of the objects specified by its data sets and its
	 * positions from the selection.
	 * 
	 * @param dataSet
	 * @param position
	 */
	public void removeSelection(int[] dataSet, int[] position);

	/**
	 * Removes the given points from the selection; each entry carries its own data set and
	 * position.
	 */
	public void removeSelection(CAData[] entries);

	/**
	 * Clears the selection.
	 */
	public void clearSelection();

	/**
	 * Returns the selected points of all data sets.
	 */
	public CAData[] getSelectedData();

	/**
	 * Returns the selected points of one data set only.
	 */
	public CAData[] getSelectedData(int dataSet);

	/**
	 * Returns the points of one data set that lie within boundingRectangle.
	 */
	public CAData[] getDataInRect(int dataSet, Rectangle2D boundingRectangle);

	/**
	 * Registers a listener for selection changes and selection transactions.
	 */
	public void addCADataListener(CADataListener listener);

	public void removeCADataListener(CADataListener listener);

	/**
	 * Registers a listener for changes to the components.
	 */
	public void addCAComponentListener(CAComponentListener listener);

	public void removeCAComponentListener(CAComponentListener listener);
}
