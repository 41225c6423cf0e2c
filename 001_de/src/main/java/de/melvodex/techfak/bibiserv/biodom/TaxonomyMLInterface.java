/*
 * Holds the taxonomyML namespace and its schema location, which is the namespace with .xsd
 * appended.
 */
package de.melvodex.techfak.bibiserv.biodom;

public interface TaxonomyMLInterface {

	public static final String NAMESPACE = "http://hobit.sourceforge.net/xsds/20060201/taxonomyML";
	public static final String NSLOCATION = NAMESPACE + ".xsd";

}
