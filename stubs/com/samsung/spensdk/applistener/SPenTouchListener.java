// Stand-in for the S Pen touch listener: the five callbacks the game implements.
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenTouchListener {
	boolean onTouchPen(View view, MotionEvent event);
	boolean onTouchPenEraser(View view, MotionEvent event);
	boolean onTouchFinger(View view, MotionEvent event);
	void onTouchButtonDown(View view, MotionEvent event);
	void onTouchButtonUp(View view, MotionEvent event);
}
