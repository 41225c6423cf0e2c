/*
 * Stores two nucleotide indices and a float pair read as angle and radius or as x and y; isAng
 * records which, but the accessors never check it.
 */
package de.cysalix.bioinformatik.structure.ui;

public class lrelRecord {

	/**
	 * Indices are cast from int to short, so values outside -32768 to 32767 wrap.
	 */
	public short n1,n2;
	public boolean isAng;
	public float xr,yr;
	
	public lrelRecord(int nuc1,int nuc2) {
		// Leaves isAng false and both values NaN until set.
		this(nuc1,nuc2,false,Float.NaN,Float.NaN);
	}
	
	public lrelRecord(int nuc1,int nuc2,boolean b, float fxr, float fyr) {
		n1=(short)nuc1;
		n2=(short)nuc2;
		isAng=b;
		xr=fxr;		// angle or x co-ord
		yr=fyr;		// radius or y co-ord
	}
	
	public final float ang() {
		return xr;
	}
	
	public final float rad() {
		return yr;
	}
	
	public void setAng(double a) {
		xr=(float)a;
	}
	
	public void setRad(double r) {
		yr=(float)r;
	}
}
