// Stand-in for the S Pen canvas: an invisible View that takes whole gestures. A stylus gesture
// is recorded as one SObjectStroke and each of its events goes to onTouchPen; any other
// gesture goes to onTouchFinger. Nothing is drawn.
package com.samsung.spensdk;

import java.util.ArrayList;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectStroke;
import com.samsung.spensdk.applistener.SPenTouchListener;

public class SCanvasView extends View {
	private final ArrayList<SObject> mObjects = new ArrayList<SObject>();
	private SObjectStroke mStroke;
	private SPenTouchListener mListener;

	public SCanvasView(Context context) {
		super(context);
	}

	public void setSPenTouchListener(SPenTouchListener listener) {
		mListener = listener;
	}

	public int getSAMMObjectNum() {
		return mObjects.size();
	}

	public SObject getSAMMObject(int index) {
		return mObjects.get(index);
	}

	/** Drops the newest object; nothing when there is none. */
	public void undo() {
		if (!mObjects.isEmpty())
			mObjects.remove(mObjects.size() - 1);
	}

	public void closeSCanvasView() {
		mObjects.clear();
		mStroke = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mStroke = new SObjectStroke();
					mObjects.add(mStroke);
					mStroke.addPoint(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if (mStroke != null) {
						for (int i = 0; i < event.getHistorySize(); i++)
							mStroke.addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
						mStroke.addPoint(event.getX(), event.getY());
					}
					if (event.getActionMasked() == MotionEvent.ACTION_UP)
						mStroke = null;
					break;
			}
			if (mListener != null)
				mListener.onTouchPen(this, event);
		} else if (mListener != null) {
			mListener.onTouchFinger(this, event);
		}
		// true keeps the rest of the gesture coming here
		return true;
	}
}
