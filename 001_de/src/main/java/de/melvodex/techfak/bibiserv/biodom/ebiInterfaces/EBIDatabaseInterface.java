/*
 * Accessors for a searched database's name, type and creation string, with a read-only number.
 */
package de.melvodex.techfak.bibiserv.biodom.ebiInterfaces;

public interface EBIDatabaseInterface {

	public abstract int getNumber();

	public abstract void setName(String name);

	public abstract String getName();

	public abstract void setType(String type);

	public abstract String getType();

	public abstract void setCreated(String created);

	public abstract String getCreated();
}
