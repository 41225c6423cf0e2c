/*
 * Supplies a point's annotation value for a key, that key's value class and label, and the keys
 * and label for a data set code.
 */
package de.cysalix.bioinformatik.ca.annotation;

import de.cysalix.bioinformatik.ca.CAData;

public interface CAAnnotationProvider {

	public Object getAnnotation(CAData data, String key);
	
	public Class getClass(String key);
	
	public String getLabel(String key);

	public String getLabel(int dataSetIdentifier);

	public String[] getKeys(int dataSetIdentifier);
	
}
