/*
 * Holds one placed word of a puzzle: its text and the grid points where it starts and ends.
 */
package calbevo.wordsearchandroidr2;

import android.graphics.Point;

public class WordDefinition {
	private String mText;
	private Point mStartPoint;
	private Point mEndPoint;
	
	public String getText() {
		return mText;
	}
	
	public Point getStartPoint() {
		return mStartPoint;
	}
	
	public Point getEndPoint() {
		return mEndPoint;
	}
	
	/**
	 * Each coordinate pair becomes its own Point, x first, then y.
	 */
	public WordDefinition(String text, int startX, int startY, int endX, int endY) {
		mText = text;
		mStartPoint = new Point(startX, startY);
		mEndPoint = new Point(endX, endY);
	}
}
