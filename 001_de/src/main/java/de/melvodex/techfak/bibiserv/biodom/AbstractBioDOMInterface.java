package de.melvodex.techfak.bibiserv.biodom;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import org.w3c.dom.Document;

/**
 * A BioDOM wraps one XML document of a HOBIT format.
 */
public interface AbstractBioDOMInterface {

	/**
	 * @param validate if true, the root is checked first as setDom checks it
	 */
	public Document getDom(boolean validate) throws BioDOMException;

	public void setDom(Document submitted_dom) throws BioDOMException;
}
