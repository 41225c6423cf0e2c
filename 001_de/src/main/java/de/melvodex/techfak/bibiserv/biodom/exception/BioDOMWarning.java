/*
 * Subclass of BioDOMException, so any handler for that type also catches these warnings.
 */
package de.melvodex.techfak.bibiserv.biodom.exception;

public class BioDOMWarning extends BioDOMException {

	public BioDOMWarning(){
	}

	public BioDOMWarning(String message) {
		super(message);
	}
	
	private static final long serialVersionUID = 1L;

}
