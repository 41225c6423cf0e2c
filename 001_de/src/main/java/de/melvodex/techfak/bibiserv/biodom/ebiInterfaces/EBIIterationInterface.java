/*
 * One iteration holding hits, which appendHit creates from an id and a description and getHit
 * reads by index.
 */
package de.melvodex.techfak.bibiserv.biodom.ebiInterfaces;

public interface EBIIterationInterface {

	public abstract EBIHitInterface appendHit(String id, String description);

	public abstract EBIHitInterface getHit(int i);

	public abstract int getHitsTotal();

	public abstract int getNumber();
}
