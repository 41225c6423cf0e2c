package de.cysalix.bioinformatik.structure.ui;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Drawing of a dot-bracket structure after Bruccoleri and Heinrich: every helix is a straight
 * ladder and every loop a polygon on a circle. The exterior loop runs along a line, each of its
 * helices beside the one before. Characters other than brackets count as unpaired, as do brackets
 * without partner.
 */
public class Structure {

	/** Partner of each position, -1 if unpaired. */
	private int[] pair;

	private Point2D[] points;

	private double baseDistance, pairDistance;

	public Structure(String dotBracket) {
		pair = new int[dotBracket.length()];
		int[] open = new int[dotBracket.length()];
		int top = 0;
		for (int i = 0; i < pair.length; i++) {
			pair[i] = -1;
			if (dotBracket.charAt(i) == '(') {
				open[top++] = i;
			} else if (dotBracket.charAt(i) == ')' && top > 0) {
				pair[i] = open[--top];
				pair[pair[i]] = i;
			}
		}
	}

	/**
	 * One point per character: the first at (x, y), neighbours on the backbone baseDistance apart,
	 * paired bases pairDistance apart. Helices of the exterior loop point towards larger y.
	 */
	public Point2D[] getCoordinates(double x, double y, double baseDistance, double pairDistance) {
		this.baseDistance = baseDistance;
		this.pairDistance = pairDistance;
		points = new Point2D[pair.length];
		double cursor = x, right = x - baseDistance;
		for (int i = 0; i < pair.length; i++) {
			if (pair[i] < i) {
				points[i] = new Point2D.Double(cursor, y);
				cursor += baseDistance;
				continue;
			}
			// the helix is drawn at the origin, then moved right of the helices drawn so far
			int j = pair[i];
			points[i] = new Point2D.Double(0, 0);
			points[j] = new Point2D.Double(pairDistance, 0);
			helix(i);
			double minX = 0, maxX = 0;
			for (int k = i; k <= j; k++) {
				minX = Math.min(minX, points[k].getX());
				maxX = Math.max(maxX, points[k].getX());
			}
			double shift = Math.max(cursor, right + baseDistance) - minX;
			for (int k = i; k <= j; k++) {
				points[k].setLocation(points[k].getX() + shift, points[k].getY() + y);
			}
			right = maxX + shift;
			cursor = points[j].getX() + baseDistance;
			i = j;
		}
		return points;
	}

	/**
	 * Stacks the pairs of the helix that starts with the placed pair i, outwards from the loop it
	 * leaves, and draws the loop it closes.
	 */
	private void helix(int i) {
		int j = pair[i];
		double d = points[i].distance(points[j]);
		double ux = (points[i].getY() - points[j].getY()) / d;
		double uy = (points[j].getX() - points[i].getX()) / d;
		while (i + 1 < j - 1 && pair[i + 1] == j - 1) {
			points[i + 1] = new Point2D.Double(points[i].getX() + ux * baseDistance, points[i].getY() + uy * baseDistance);
			points[j - 1] = new Point2D.Double(points[j].getX() + ux * baseDistance, points[j].getY() + uy * baseDistance);
			i++;
			j--;
		}
		loop(i, j);
	}

	/**
	 * Places the loop closed by the placed pair i, j on a circle through both, and draws the helices
	 * that leave it.
	 */
	private void loop(int i, int j) {
		ArrayList<Integer> corners = new ArrayList<Integer>();
		corners.add(i);
		for (int k = i + 1; k < j; k++) {
			corners.add(k);
			if (pair[k] > k) {
				k = pair[k];
				corners.add(k);
			}
		}
		corners.add(j);
		if (corners.size() < 3) return;
		double[] sides = new double[corners.size()];
		double longest = pairDistance;
		sides[0] = pairDistance; // from j back to i
		for (int m = 1; m < sides.length; m++) {
			sides[m] = pair[corners.get(m - 1)] == corners.get(m) ? pairDistance : baseDistance;
			longest = Math.max(longest, sides[m]);
		}
		// the radius at which the sides' angles at the centre add up to a full turn
		double low = longest / 2, high = longest * sides.length;
		for (int step = 0; step < 60; step++) {
			double r = (low + high) / 2, angle = 0;
			for (double side : sides) {
				angle += 2 * Math.asin(Math.min(1, side / (2 * r)));
			}
			if (angle > 2 * Math.PI) low = r; else high = r;
		}
		double r = (low + high) / 2;
		double d = points[i].distance(points[j]);
		double h = Math.sqrt(Math.max(0, r * r - d * d / 4));
		double cx = (points[i].getX() + points[j].getX()) / 2 + h * (points[i].getY() - points[j].getY()) / d;
		double cy = (points[i].getY() + points[j].getY()) / 2 + h * (points[j].getX() - points[i].getX()) / d;
		double angle = Math.atan2(points[i].getY() - cy, points[i].getX() - cx);
		for (int m = 1; m < sides.length - 1; m++) {
			angle -= 2 * Math.asin(Math.min(1, sides[m] / (2 * r)));
			points[corners.get(m)] = new Point2D.Double(cx + r * Math.cos(angle), cy + r * Math.sin(angle));
		}
		for (int m = 1; m < sides.length - 1; m++) {
			if (pair[corners.get(m)] > corners.get(m)) helix(corners.get(m));
		}
	}
}
