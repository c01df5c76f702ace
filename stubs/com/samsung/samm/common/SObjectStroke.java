// Stand-in for an S Pen stroke: the points of one pen gesture, in canvas coordinates.
package com.samsung.samm.common;

import java.util.ArrayList;

import android.graphics.PointF;

public class SObjectStroke extends SObject {
	private final ArrayList<PointF> mPoints = new ArrayList<PointF>();

	public void addPoint(float x, float y) {
		mPoints.add(new PointF(x, y));
	}

	public PointF[] getPoints() {
		return mPoints.toArray(new PointF[mPoints.size()]);
	}
}
