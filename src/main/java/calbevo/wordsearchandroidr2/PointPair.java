package calbevo.wordsearchandroidr2;

import android.graphics.Point;

/**
 * The first and last grid cells of a selection.
 */
public class PointPair {
	private Point mStartPoint;
	private Point mEndPoint;

	public PointPair(Point startPoint, Point endPoint) {
		mStartPoint = startPoint;
		mEndPoint = endPoint;
	}

	public Point getStartPoint() {
		return mStartPoint;
	}

	public Point getEndPoint() {
		return mEndPoint;
	}
}
