/*
 * Fallback annotation provider that answers only the "name" and "identifier" keys, and any other
 * key yields null.
 */
package de.cysalix.bioinformatik.ca.annotation;

import de.cysalix.bioinformatik.ca.CAData;
import de.cysalix.bioinformatik.ca.CADataModel;

public class CADefaultAnnotationProvider implements CAAnnotationProvider {

	@Override
	public Class getClass(String key) {
		if (key.equals("name"))
			return String.class;
		if (key.equals("identifier"))
			return String.class;
		return null;
	}

	@Override
	public Object getAnnotation(CAData data, String key) {
		if (key.equals("name"))
			return data.getDataSetIdentifier() + "-" + data.getPosition();
		if (key.equals("identifier"))
			return data.getDataSetIdentifier() + "-" + data.getPosition();
		return null;
	}

	@Override
	public String getLabel(String key) {
		// Keys double as their own display labels.
		return key;
	}

	@Override
	public String getLabel(int i) {
		switch (i) {
		case CADataModel.FIRST_DATA_SET:
			return "First Data Set";
		case CADataModel.SECOND_DATA_SET:
			return "Second Data Set";
		// BOTH_DATA_SETS and any other unknown code get the generic label.
		default:
			return "Data";
		}
	}

	@Override
	public String[] getKeys(int dataSetIdentifier) {
		return new String[] { "name", "identifier" };
	}
}
