/*
 * Accessors for one hit's database, id, length and description, with a read-only number.
 */
package de.melvodex.techfak.bibiserv.biodom.ebiInterfaces;

public interface EBIHitInterface {
	/**
	 * Alignments are created through appendAlignment and then read by index, with
	 * getAlignmentsTotal giving the count.
	 */
	public abstract EBIAlignmentInterface appendAlignment();

	public abstract EBIAlignmentInterface getAlignment(int i);

	public abstract int getAlignmentsTotal();

	public abstract int getNumber();

	public abstract void setDatabse(String database);

	public abstract String getDatabse();

	public abstract void setId(String id);

	public abstract String getId();

	public abstract void setAc(String ac);

	public abstract String getAc();

	public abstract void setLength(int length);

	public abstract int getLength();

	public abstract void setDescription(String description);

	public abstract String getDescription();
}
