/*
 * Accessors for one query sequence's name, type and length, with a read-only number.
 */
package de.melvodex.techfak.bibiserv.biodom.ebiInterfaces;

public interface EBISequenceInterface {

	public abstract int getNumber();

	public abstract void setName(String name);

	public abstract String getName();

	public abstract void setType(String type);

	public abstract String getType();

	public abstract void setLength(int length);

	public abstract int getLength();
}
