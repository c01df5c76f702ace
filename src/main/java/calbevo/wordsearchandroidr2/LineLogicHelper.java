package calbevo.wordsearchandroidr2;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;

public class LineLogicHelper {
	/**
	 * True only for two or more distinct points that each touch the next (gap of at most one in x
	 * and y) and lie on one horizontal, vertical or 45-degree line. Sorts the caller's list in
	 * place.
	 */
	public static Boolean ArePointsALine(ArrayList<Point> points) {
		
		if (points.size() >= 2) {
			OrderPointsByXCoordinates(points);
					
			float prevSlope = 0;
			float prevYIntercept = 0;

			for (int i = 1; i < points.size(); i++) {
				Point pA = points.get(i - 1);
				Point pB = points.get(i);
				
				int rise = pB.y - pA.y;
				int run = pB.x - pA.x;
				
				if (rise == 0 && run == 0) { return false; }
				if (Math.abs(rise) > 1 || Math.abs(run) > 1) { return false; }

				float slope;
				// A vertical step has no run, so it gets an infinite slope signed by its rise.
				if (run == 0) { slope = (rise >= 0 ? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY); }
				else { slope = ((float)rise / (float)run); }

				// Valid lines from this exercise are always consecutive points, with a slope == 1 or -1, or parallel to the x axis, or parallel to the y axis
				if (slope != 1 && slope != -1 && slope != Float.NEGATIVE_INFINITY && slope != Float.POSITIVE_INFINITY && slope != 0) {
					return false;
				}

				// y-intercept (b = y - mx) of the segment, compared across segments to check for a single line
				float yIntercept = (-slope * pA.x) + pA.y;

				if (i > 1) {
					if (prevSlope != slope) { /* All slopes must be the same */ return false; }
					
					// Unless the slope is infinity, the yIntercept must be the same
					if (slope != Float.NEGATIVE_INFINITY && slope != Float.POSITIVE_INFINITY) {
						if (prevYIntercept != yIntercept) { /* All y-intercepts must be the same except vertical/infinite lines */ return false; }
					}
				}

				prevSlope = slope;
				prevYIntercept = yIntercept;
			}
		}
		else {
			return false;
		}
		
		return true;
	}

	public static PointPair GetStartAndEndOfLine(ArrayList<Point> points) {
		// Expects at least one point; it sorts the list in place and returns the first and last
		// entries.
		OrderPointsByXCoordinates(points);
		return new PointPair(points.get(0), points.get(points.size() - 1));
	}
	
	public static void OrderPointsByXCoordinates(ArrayList<Point> points) {
		Collections.sort(points, new PointCompare());
	}
}
