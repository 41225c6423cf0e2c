/*
 * Contract for one point of a data set. It covers selection state, a name, keyed annotations with
 * their labels and classes, its numeric values, and the data set code and position that locate it.
 */
package de.cysalix.bioinformatik.ca;

public interface CAData {

	public void select();
	
	public void deselect();
	
	public boolean isSelected();
	
	public String getName();
	
	public Object getAnnotation(String key);

	public String getAnnotationLabel(String key);
	
	public Class getAnnotationClass(String key);
	
	public String[] getAnnotationKeys();
	
	public int getDataSetIdentifier();
	
	public double[] getValues();
	
	public String identifier();

	public int getPosition();
}
