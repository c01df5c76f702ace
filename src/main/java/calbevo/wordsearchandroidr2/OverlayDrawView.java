package calbevo.wordsearchandroidr2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the word-selection strokes: every completed line, then the in-progress selection on top.
 */
public class OverlayDrawView extends View{
	//Completed selections - we should redraw all of these whenever they're adjusted
	private ArrayList<Path> mCompletedLines = new ArrayList<Path>();

	//Selected and completed lines will have different pen styles
	private Paint mCompletedPen;
	private Paint mSelectedPen;

	//Selected line (typically only one at a time)
	private Path mSelectedLine = new Path();

	public OverlayDrawView(Context context){
		super(context);

		SetupPens(40.0f);
	}
	
	/**
	 * Replaces both pens. SetStrokeWidth does not invalidate, so the new width appears on the next
	 * redraw.
	 */
	private void SetupPens(float strokeWidth)
	{
		//Pens
		mCompletedPen = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Same grey as the selected pen but with alpha 0xCD instead of 0xFF, so completed lines
		// are translucent.
		mCompletedPen.setColor(0xCDCDCDCD);
		mCompletedPen.setStrokeWidth(strokeWidth); // Set the desired stroke width
		mCompletedPen.setStyle(Paint.Style.STROKE); // Set to stroke style (other options do exist)
		mCompletedPen.setStrokeJoin(Paint.Join.ROUND);
		mCompletedPen.setStrokeCap(Paint.Cap.ROUND);
		mCompletedPen.setDither(true);

		mSelectedPen = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelectedPen.setColor(0xFFCDCDCD);
		mSelectedPen.setStrokeWidth(strokeWidth); // Set the desired stroke width
		mSelectedPen.setStyle(Paint.Style.STROKE); // Set to stroke style (other options do exist)
		mSelectedPen.setStrokeJoin(Paint.Join.ROUND);
		mSelectedPen.setStrokeCap(Paint.Cap.ROUND);
		mSelectedPen.setDither(true);
	}
	
	public void SetStrokeWidth(float strokeWidth)
	{
		SetupPens(strokeWidth);
	}
	

	@Override 
	protected void onDraw(Canvas canvas) 
	{ 
		super.onDraw(canvas);

		for (Path p : mCompletedLines) {
			canvas.drawPath(p, mCompletedPen);
		}

		// Drawn last so the active selection sits above completed lines. After ClearSelectedLine
		// the empty path draws nothing.
		canvas.drawPath(mSelectedLine, mSelectedPen);
	} 

	public void AddCompletedLine(PointF startPos, PointF endPos) {
		Path p = new Path();
		p.moveTo(startPos.x, startPos.y);
		p.lineTo(endPos.x, endPos.y);
		// Each completed line keeps its own path. The list only ever grows.
		mCompletedLines.add(p);
		invalidate();
	}

	public void UpdateSelectedLine(PointF startPos, PointF endPos) {
		// The path is reset first so only one selected line ever exists.
		mSelectedLine.reset();
		mSelectedLine.moveTo(startPos.x, startPos.y);
		mSelectedLine.lineTo(endPos.x, endPos.y);
		invalidate();
	}

	public void ClearSelectedLine() {
		mSelectedLine.reset();
		invalidate();
	}
}
