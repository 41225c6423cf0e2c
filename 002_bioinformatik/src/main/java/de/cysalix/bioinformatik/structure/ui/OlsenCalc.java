package de.cysalix.bioinformatik.structure.ui;

import de.cysalix.bioinformatik.structure.SecondaryStructure;

import java.awt.geom.Point2D;

/**
 * Nucleotide 0 is fixed at the origin and the last one at (4, 0). The loops between placed
 * nucleotides are then filled as arcs or stacks, and the output is scaled by 10.
 */
public class OlsenCalc extends BasicLayout {

	public OlsenCalc(SecondaryStructure secondaryStructure) {
		super(secondaryStructure);
	}

	protected boolean doStack(int nuc, int nuc1, double separ) {
		/*
		 * places the stacking pair nuc1 and its partner nuc2 between startnuc
		 * and nuc, separated by separ
		 */
		double dx, dy, ds, dextral, axial, radial, cosphi, sinphi, x0, y0;
		double step;
		boolean result = true;
		// Three segments mean one paired bond between two adjustable ones, which gets stackStep.
		// Longer loops get the larger bulgeStep offset.
		if (nseg == 3) {
			step = stackStep;
		} else {
			step = bulgeStep;
		}
		int nuc2 = Pair[nuc1 + 1]; // nucleotides to form stack
		if (nuccrv[nuc1] > 0) {
			dextral = 1;
		} else {
			dextral = -1;
		}
		axial = -step * dextral;
		radial = 0.5 * separ; // available distance
		dx = xat[nuc] - xat[startnuc];
		dy = yat[nuc] - yat[startnuc];
		ds = Math.sqrt(dx * dx + dy * dy); // find angled bisect of two free bonds
		cosphi = dx / ds;
		sinphi = dy / ds;
		// The pair centre lies on the perpendicular bisector of startnuc–nuc, offset by axial. The
		// partners sit separ/2 on either side, along the chord.
		x0 = 0.5 * (xat[startnuc] + xat[nuc]) - sinphi * axial; // intersect pt
		y0 = 0.5 * (yat[startnuc] + yat[nuc]) + cosphi * axial;
		dx = cosphi * radial;
		dy = sinphi * radial;
		xat[nuc1] = (float) (x0 - dx);
		yat[nuc1] = (float) (y0 - dy);
		xat[nuc2] = (float) (x0 + dx);
		yat[nuc2] = (float) (y0 + dy);
		// In longer loops the backbone neighbours of the pair are placed using the cos12 and tan12
		// tilt, so the loop bends away from the stack.
		if (nseg > 6) { // put in bumps
			dx = cos12 * (xat[nuc2] - xat[nuc1]) / separ;
			dy = cos12 * (yat[nuc2] - yat[nuc1]) / separ;
			if (nuc1 == startnuc + 1) {
				xat[nuc2 + 1] = (float) (xat[nuc2] - dx * dextral - tan12 * dy);
				yat[nuc2 + 1] = (float) (yat[nuc2] - dy * dextral + tan12 * dx);
				xat[nuc - 1] = (float) (xat[nuc] - dx * dextral + tan12 * dy);
				yat[nuc - 1] = (float) (yat[nuc] - dy * dextral - tan12 * dx);
			} else { // nuc1>startnuc+1
				xat[startnuc + 1] = (float) (xat[startnuc] + dx * dextral + tan12 * dy);
				yat[startnuc + 1] = (float) (yat[startnuc] + dy * dextral - tan12 * dx);
				xat[nuc1 - 1] = (float) (xat[nuc1] + dx * dextral - tan12 * dy);
				yat[nuc1 - 1] = (float) (yat[nuc1] + dy * dextral + tan12 * dx);
			}
		} // if nseg>6
		return result;
	}

	protected boolean stackIt(int nuc) {
		/*
		 * checks whether the segments up to nuc can be laid out as a stacked
		 * pair, and if so, places them and returns true
		 */
		boolean result = false;
		// Only a walk that crossed exactly one pair and ended at the partner of startnuc (Pair is
		// indexed by position + 1) can form a stack.
		if ((Pair[startnuc + 1] != nuc) || (npair != 1)) {
			return result;
		}
		if (nseg == 3) {
			if (floatIsDfladj(seglen[1]) && floatIsDfladj(seglen[nseg])) {
				result = doStack(nuc, startnuc + 1, seglen[2]);
			}
		} else {
			if (stackBulge) {
				if (Pair[startnuc + 2] > 0) {
					result = doStack(nuc, startnuc + 1, seglen[2]);
				} else {
					if (Pair[nuc] > 0) {
						result = doStack(nuc, Pair[nuc], seglen[nseg - 1]);
					}
				}
			} // if (stackBulge
		} // if nseg==3
		return result;
	}

	protected int locateInner(int startnuc) {
		int nuc, pnuc;
		float kBondstep;
		/*
		 * walks from startnuc, following pairs, to the next nucleotide that is
		 * already placed, collecting the segments in nuclis and seglen.
		 * Returns the nucleotide at which the walk ends.
		 */
		nuc = startnuc;
		nuclis[0] = (short) nuc;
		nseg = 0;
		npair = 0;
		while (true) {

			nseg++;
			checkSegMax(nseg); // do this first
			pnuc = Pair[nuc + 1];
			// A pair is followed only forward. On the first step it is followed only if the
			// partner is still unplaced.
			if ((pnuc > nuc) && (nseg > 1 || new Float(xat[pnuc]).equals(Float.NaN))) {
				;
			} else {
				pnuc = 0;
			}
			if (pnuc > 0) {
				// A paired bond has fixed length 1.8. Backbone steps get dfladj so that calcArc
				// may stretch them.
				kBondstep = 1.8f;
				seglen[nseg] = kBondstep;
				nuc = pnuc;
				npair++;
			} else {
				seglen[nseg] = (float) dfladj;
				nuc++;
			}
			nuclis[nseg] = (short) nuc;
			// The walk ends at the first nucleotide that already has coordinates.
			if (!new Float(xat[nuc]).equals(Float.NaN)) {
				break;
			}
		}
		return nuc;
	}

	@Override
	public Point2D[] doCalc() throws Exception {
		aSegMax = nseg = 0; // initialize allocated number of segments
		// With aSegMax at 0, this allocates 101 slots for seglen and nuclis.
		checkSegMax(90);
		xat[0] = yat[0] = 0;
		if (relN > 0) {
			relN = checkTie(0, relN); // this could reduce nrel
		}
		if (new Float(xat[SeqLen - 1]).equals(Float.NaN)) {
			// place last nucleotide at separation of 4
			xat[SeqLen - 1] = 4;
			yat[SeqLen - 1] = 0;
		}

		if (relN > 0) {
			relN = checkTie(SeqLen - 1, relN);
		}
		startnuc = 0;
		while (startnuc < SeqLen - 1) {
			// startnuc advances only past nucleotides that are already placed. Otherwise the loop
			// starting at startnuc is laid out first.
			if (new Float(Float.NaN).equals(xat[startnuc + 1])) {
				int nuc = locateInner(startnuc);
				if (!stackIt(nuc)) {
					calcArc(nseg, nuccrv[nuclis[1]]);
				}
				if (relN > 0) {
					for (int i = 1; i < nseg; i++) { // can skip terminal nucs
						relN = checkTie(nuclis[i], relN);
					}
				}
			} else {
				startnuc = startnuc + 1;
			}
		}
		Point2D[] points = new Point2D[secondaryStructure.length()];
		for (int i = 0; i < points.length; i++)
			points[i] = new Point2D.Float(10f * xat[i], 10f * yat[i]);
		return points;
	}
}
