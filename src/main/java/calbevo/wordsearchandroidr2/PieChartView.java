/*
 * Draws one coloured wedge per item, clockwise in list order, inside the largest square centred in
 * the view. setData turns each Count into a fraction of the total, and onDraw turns that fraction
 * into degrees.
 */
package calbevo.wordsearchandroidr2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress pie: one filled slice per item, each sweeping its Count out of the total, one after the
 * other from the top.
 */
public class PieChartView extends View {
	private List<PieItem> mItems = new ArrayList<PieItem>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mBounds = new RectF();

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<PieItem> items, int total) {
		mItems = items;
		for (PieItem item : mItems) {
			// A zero total gives every slice 0 instead of dividing by zero. For example, 3 of 12
			// gives 0.25, a 90-degree wedge.
			item.Percent = (total == 0) ? 0 : (float)item.Count / total;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The smaller side keeps the pie round and centred, e.g. a 300x200 view gets a 200 square
		// from x 50 to 250.
		float size = Math.min(getWidth(), getHeight());
		mBounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);

		// Android angles run clockwise from three o'clock, so -90 starts the first slice at
		// twelve.
		float startAngle = -90;
		for (PieItem item : mItems) {
			float sweep = item.Percent * 360;
			mPaint.setColor(item.Color);
			canvas.drawArc(mBounds, startAngle, sweep, true, mPaint);
			startAngle += sweep;
		}
	}
}
