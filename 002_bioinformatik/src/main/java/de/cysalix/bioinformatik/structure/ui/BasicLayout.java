package de.cysalix.bioinformatik.structure.ui;

import de.cysalix.bioinformatik.structure.SecondaryStructure;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Shared state for the arc layouts. Coordinates start as NaN, which marks a nucleotide as not yet
 * placed; subclasses fill xat and yat in doCalc.
 */
public abstract class BasicLayout {

	/* conversion constants */
	protected final static double twopi = 2 * Math.PI, halfpi = 0.5 * Math.PI,
			cos12 = 0.978147601, tan12 = 0.212556562,
			dfladj = 1.0001, stackStep = 0.9, bulgeStep = 1.15,
			innerStep = 0.65;

	/**
	 * Exact bit patterns let floatIsDfladj and floatIsZero test for the float form of dfladj or
	 * 0.0f. A seglen of dfladj marks a segment whose length may still be adjusted.
	 */
	protected static int dfladjBits = Float.floatToIntBits((float) dfladj), zeroBits = Float.floatToIntBits(0.0f);

	protected boolean stackBulge, stackInner, useOlsenCalc, usePolyLoop;

	/* length of sequence */
	protected int SeqLen;

	/* positions of nucleotides */
	protected float[] xat;
	protected float[] yat;

	/* pairing array */
	// indexed by nucleotide position + 1
	protected int[] Pair;

	/* curvature array */
	protected int nuccrv[];

	/* segment length */
	protected float[] seglen;

	/* relv record */
	protected lrelRecord[] relV;

	/* lengths */
	protected int startnuc;// sn
	protected int npair;// nb, nid;
	protected int relN;// nrel;
	protected int fixN;// nfix;

	/* segment maximum */
	protected int segmax;

	protected int nseg;// ns;
	protected double alpha, curvat;
	protected short nuclis[];

	protected SecondaryStructure secondaryStructure;

	public BasicLayout(SecondaryStructure secondaryStructure) {
		aSegMax = nseg = 0;
		this.secondaryStructure = secondaryStructure;
		SeqLen = secondaryStructure.length();
		// Four spare slots follow the sequence. Pair gets one more slot because it is indexed by
		// position + 1.
		int newlen = SeqLen + 4;
		xat = new float[newlen];
		yat = new float[newlen];
		Pair = new int[newlen + 1];
		nuccrv = new int[newlen];
		ArrayList<lrelRecord> tmp = new ArrayList<lrelRecord>();
		// Only the lower end of each pair (partner index above i) creates a tie record, so each
		// pair is recorded once.
		for (int i = 0; i < secondaryStructure.length(); i++) {
			int compl = secondaryStructure.correspondingBracketPosition(i);
			if (compl > i) {
				tmp.add(new lrelRecord(i, compl));
			}
		}
		relV = tmp.toArray(new lrelRecord[0]);
		if (relV == null) {
			relN = 0;
		} else {
			relN = relV.length;
		}
		stackBulge = stackInner = false;
		useOlsenCalc = usePolyLoop = true;

		int i;
		for (i = 0; i < SeqLen; i++) {
			xat[i] = yat[i] = Float.NaN;
			nuccrv[i] = 0;
			Pair[i + 1] = this.secondaryStructure.correspondingBracketPosition(i);
		}
		for (i = SeqLen; i < newlen; i++) {
			xat[i] = yat[i] = Float.NaN;
			nuccrv[i] = 0;
		}

	}

	public abstract Point2D[] doCalc() throws Exception;

	protected boolean floatIsDfladj(float x) {
		if (Float.floatToIntBits(x) == dfladjBits) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean floatIsZero(float x) {
		if (Float.floatToIntBits(x) == zeroBits) {
			return true;
		} else {
			return false;
		}
	}

	protected double sqr(double x) {
		return x * x;
	}

	/**
	 * Returns |x| with the sign of y, where y = 0 counts as positive; rsign2(3, -0.5) gives -3.
	 */
	protected double rsign2(double x, double y) {
		if (y < 0) {
			return -Math.abs(x);
		} else {
			return Math.abs(x);
		}
	}

	protected void fndcrv(int nseg, double ttlseg, double distan) {
		/*
		 * given number of segments nseg, total length of segments ttlseg,
		 * distance between endpoints distan, calculates angle alpha and signed
		 * curvature (1/radius) curvat corresponding to requested distance
		 * between the two endpoints.
		 */
		boolean morecalc;
		double alphasqr, alpha0;
		double dist2, ttl2, halfcurv = 0;
		double temp = distan;
		/* find segment of max length to release constraint */
		segmax = 0;
		short segnum;
		// A segment longer than the endpoint distance is treated as the break in the chain. It
		// swaps roles with the gap, so the iteration closes the polygon across it.
		for (segnum = 1; segnum <= nseg; segnum++) {
			if (seglen[segnum] > temp) {
				temp = seglen[segnum];
				segmax = segnum;
			}
		}
		if (segmax > 0) {
			seglen[segmax] = (float) distan;
			ttl2 = ttlseg + distan - temp;
			dist2 = temp;
		} else {
			ttl2 = ttlseg;
			dist2 = distan;
		}
		// Starting guess: for small angles 1 - chord/arc is about alpha²/24. With dist2/ttl2 =
		// 0.9, alphasqr = 2.4 and alpha is about 1.573.
		alphasqr = 24 * (1 - dist2 / ttl2);
		alpha = Math.sqrt(alphasqr) * (1 + alphasqr * (.00635 + alphasqr * (.000052 + alphasqr * .0000067)));
		alpha0 = 2 * Math.PI * .99;
		morecalc = true;
		// Repeats until an arc through all segments at the current curvature has a chord within
		// 0.01 of dist2. An estimate of 2π or more is pulled back halfway from the previous one.
		while (morecalc) {
			morecalc = false;
			if (alpha >= 2 * Math.PI) {
				alpha = 0.5 * (alpha0 + 2 * Math.PI);
			}
			alpha0 = alpha;
			halfcurv = Math.sin(0.5 * alpha) / dist2;
			alpha = 0;
			for (segnum = 1; segnum <= nseg; segnum++) {
				temp = Math.asin(seglen[segnum] * halfcurv);
				alpha += temp;
			}
			alpha *= 2;
			temp = Math.sin(0.5 * alpha) / halfcurv - dist2;

			if (Math.abs(temp) > 0.01) {
				if (alpha < Math.PI / 2) {
					alpha = Math.sqrt((24 - alpha0 * (24 - sqr(alpha0))) / alpha);
				} else if (alpha > 3 * Math.PI / 2) {
					alpha = twopi - 2 * Math.asin(alpha0 * Math.sin(0.5 * alpha0) / alpha);
				}
				alpha = 0.5 * (alpha + alpha0);
				morecalc = true;
			}
		}
		curvat = 2 * halfcurv;
		/* fix seglen array back like it was, if it was a broken chain */
		if (segmax > 0) {
			seglen[segmax] = (float) dist2;
			if (alpha >= Math.PI) {
				segmax = 0;
			}
			// For a broken chain, alpha is recomputed from the real endpoint distance as the long
			// way around the circle.
			alpha = twopi - 2 * Math.asin(distan * halfcurv);
		}
	}

	protected void calcArc(int nseg, int nuccrv) {
		/*
		 * given number of segments nseg, vector of segment lengths seglen, and
		 * sign of curvature nuccrv, places the nucleotides nuclis[1..nseg-1]
		 * between nuclis[0] and nuclis[nseg] and stores them in xat and yat.
		 * Flagged (dfladj) segment lengths are adjusted to fit the chain.
		 * fndcrv calculates curvature
		 */
		double dx, dy;
		double radius;
		double dextral, alever;
		double sinb, cosb;
		int nuc0, nucn, nuc, nfix, nadj;
		double distan, fixlen, ttlseg, mxfix, sr;
		double adjlen = 0;
		// With one segment or none, no interior nucleotide is left to place.
		if (nseg <= 1) {
			return;
		}
		/* calculate distance between end points */
		nuc0 = nuclis[0];
		nucn = nuclis[nseg];
		dx = xat[nucn] - xat[nuc0];
		dy = yat[nucn] - yat[nuc0];
		distan = sqr(dx) + sqr(dy);
		// end points too close together (or unplaced): nothing to do
		if (!(distan > 0.0001)) {
			return;
		}
		distan = Math.sqrt(distan);
		if (nuccrv > 0) {
			dextral = 1;
		} else {
			dextral = -1;
		}
		/* sum up fixed and adjustable segments */
		nfix = 0;
		nadj = 0;
		fixlen = 0;
		mxfix = 0;
		for (int i = 1; i <= nseg; i++) {
			if (floatIsDfladj(seglen[i])) {
				nadj++;
			} else {
				nfix++;
				fixlen += seglen[i];
				mxfix = Math.max(mxfix, seglen[i]);
			}
		}
		// Each adjustable segment counts as dfladj in the total. Three adjustable segments plus
		// one fixed segment of 1.8 give 4.8003.
		ttlseg = nadj * dfladj + fixlen;
		cosb = dx / distan;
		sinb = dy / distan;
		if (ttlseg < 1.02 * distan) {
			/* chain is too short for an arc: stretch it along a straight line */
			if (nadj > 0) {
				// The adjustable segments share what the fixed ones leave of the straight
				// distance. With distan 5, fixlen 1.8 and nadj 2, each gets 1.6.
				adjlen = (distan - fixlen) / nadj;
				for (int i = 1; i <= nseg; i++) {
					if (floatIsDfladj(seglen[i])) {
						seglen[i] = (float) adjlen;
					}
				}
			}
			dx = xat[nuc0];
			dy = yat[nuc0];
			sr = 0;
			for (int i = 1; i < nseg; i++) {
				sr += seglen[i];
				nuc = nuclis[i];
				xat[nuc] = (float) (sr * cosb + dx);
				yat[nuc] = (float) (sr * sinb + dy);
			}
			return;
		}
		if (nadj > 0) {
			// If the longest fixed segment is longer than everything else plus the gap, the
			// adjustable segments are lengthened so that the polygon can close.
			if (ttlseg + distan - mxfix < mxfix) {
				adjlen = (mxfix - (distan + fixlen - mxfix)) / nadj;
				ttlseg = fixlen + nadj * adjlen;
			} else {
				adjlen = dfladj;
			}
		}
		for (int i = 1; i <= nseg; i++) {
			if (floatIsDfladj(seglen[i])) {
				seglen[i] = (float) adjlen;
			}
		}
		/* two segments: place the middle nucleotide directly */
		if (nseg == 2) {
			sr = sqr(seglen[1]);
			// By the law of cosines this is how far along the chord the middle nucleotide
			// projects. alever is its perpendicular offset, with the side chosen by dextral.
			radius = (sr + sqr(distan) - sqr(seglen[2])) / (2 * distan);
			alever = Math.sqrt(Math.max(sr - sqr(radius), 0.0));
			alever = rsign2(alever, dextral);
			nuc = nuclis[1];
			xat[nuc] = (float) (xat[nuc0] + radius * cosb + alever * sinb);
			yat[nuc] = (float) (yat[nuc0] + radius * sinb - alever * cosb);
			return;
		}
		fndcrv(nseg, ttlseg, distan);
		// The signs of curvature and half-angle follow nuccrv, so the arc bulges to the requested
		// side.
		curvat = rsign2(curvat, dextral);
		alpha = 0.5 * rsign2(alpha, dextral);
		radius = 1 / curvat;
		alever = radius * Math.cos(alpha);
		// dx, dy become the circle centre: the chord midpoint moved perpendicular to the chord by
		// radius·cos(alpha).
		dx = -alever * sinb + 0.5 * (xat[nuc0] + xat[nucn]);
		dy = alever * cosb + 0.5 * (yat[nuc0] + yat[nucn]);
		/* construct unconstrained segments */
		alpha = Math.atan2(sinb, cosb) - alpha - halfpi;
		for (int i = 1; i < nseg; i++) {
			nuc = nuclis[i];
			if (i != segmax) {
				alpha += 2 * Math.asin(0.5 * seglen[i] * curvat);
			} else {
				// The segment that fndcrv marked as segmax spans the long way around the circle.
				alpha += -2 * Math.asin(0.5 * seglen[i] * curvat) + twopi;
			}
			sinb = Math.sin(alpha);
			cosb = Math.cos(alpha);
			xat[nuc] = (float) (radius * cosb + dx);
			yat[nuc] = (float) (radius * sinb + dy);
		}

	}

	short chklis[] = new short[maxchk];
	int ncheck;

	/**
	 * Places nuc2 from the already placed nuc using tie irel; dir is -1 when the tie is followed
	 * from n2 back to n1. Marks the tie as used and queues nuc2 for checkTie.
	 */
	protected void locateTie(int nuc2, int nuc, int irel, double dir) {
		double theta, sinb, cosb;

		nuc2 = Math.max(nuc2, ~nuc2);
		nuc = Math.abs(nuc);
		if (Float.isNaN(xat[nuc2])) {
			if (relV[irel].isAng) {
				theta = relV[irel].ang();
				if (floatIsZero(xat[nuc]) && floatIsZero(yat[nuc])) {
					;
				} else {
					theta += Math.atan2(xat[nuc], yat[nuc]);
				}
				sinb = Math.sin(theta);
				cosb = Math.cos(theta);
				xat[nuc2] = (float) (xat[nuc] + dir * relV[irel].rad() * sinb);
				yat[nuc2] = (float) (yat[nuc] + dir * relV[irel].rad() * cosb);
			} else {
				xat[nuc2] = (float) (xat[nuc] + dir * relV[irel].xr);
				yat[nuc2] = (float) (yat[nuc] + dir * relV[irel].yr);
				theta = Math.atan2(relV[irel].xr, relV[irel].yr);
				if (floatIsZero(xat[nuc]) && floatIsZero(yat[nuc])) {
					;
				} else {
					theta -= Math.atan2(xat[nuc], yat[nuc]);
				}
				sinb = Math.sqrt(sqr(relV[irel].xr) + sqr(relV[irel].yr));
				relV[irel].isAng = true;
				relV[irel].setAng(theta);
				relV[irel].setRad(sinb);
			}
		}
		// A negative n1 (its complement, so that nucleotide 0 is flagged too) marks the tie as used.
		// checkTie moves such ties past the active count and restores n1.
		relV[irel].n1 = (short) Math.min(relV[irel].n1, ~relV[irel].n1); // flag as excluded tie
		for (irel = 0; irel < ncheck; irel++) {
			if (nuc2 == chklis[irel]) {
				return; // exists!
			}
		}
		if (ncheck < maxchk) {
			ncheck++; // add to list
		}
		chklis[ncheck] = (short) nuc2; // add to list
	}

	/*
	 * applies the ties involving newnuc; returns the number of ties that are
	 * still unused
	 */
	protected int checkTie(int newnuc, int nrel) {
		int checkd, nuc, nn, nnn;
		lrelRecord relt;

		/* phase I - find all linked to newnuc */
		ncheck = 0;
		checkd = 0;
		chklis[checkd] = (short) newnuc;
		for (; checkd <= ncheck; checkd++) {
			nuc = chklis[checkd];
			for (nn = 0; nn < nrel; nn++) {
				if (relV[nn].n1 == nuc) {
					locateTie(relV[nn].n2, nuc, nn, 1.0);
				} else if (relV[nn].n2 == nuc) {
					locateTie(relV[nn].n1, nuc, nn, -1.0);
				}
			}
		}
		/* phase II - move excluded ties to end of list */
		if (ncheck > 0) {
			nnn = nrel;
			// Each flagged tie is rotated to the end of the active part, shifting the later
			// entries down one. The returned count leaves it out, so later calls ignore it.
			for (nn = nrel - 1; nn >= 0; nn--) {
				if (relV[nn].n1 < 0) {
					relt = relV[nn];
					relt.n1 = (short) ~relt.n1;// clear flag
					nnn--;
					for (int j = nn + 1; j <= nnn; j++) {
						relV[j - 1] = relV[j];
					}
					relV[nnn] = relt; // put relt at end of list
				}
			}
			nrel = nnn;
		}
		return nrel; // return current number
	}

	/**
	 * When nseg reaches the allocated size, seglen and nuclis grow to nseg + 10 (+1 because they
	 * are indexed from 1), and entries 0..nseg are kept.
	 */
	protected void checkSegMax(int nseg) {

		if (nseg >= aSegMax) {
			aSegMax = nseg + 10;
			float[] newsegl = new float[aSegMax + 1];
			if (seglen != null) {
				for (int i = 0; i <= nseg; i++) {
					newsegl[i] = seglen[i];
				}
			}
			seglen = newsegl;
			short[] newnucl = new short[aSegMax + 1];
			if (nuclis != null) {
				for (int i = 0; i <= nseg; i++) {
					newnucl[i] = nuclis[i];
				}
			}
			nuclis = newnucl;
		}
	}

	protected int aSegMax; // the allocated length of these arrays
	static final int maxchk = 32;

}
