/*
 * Draws a half-circle gauge whose green arc grows clockwise from the left with the ratio while a
 * gray arc fills the rest, with the ratio printed to one decimal place below the arc's center.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Gauge extends View
{
	private Paint mPaint;
	private float SIZE = 40;
	private Rect mClipBounds = new Rect();
	private RectF mArcRect = new RectF();
	private float mRatio = 0.4f;
	
	public Gauge(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setRatio(float ratio)
	{
		mRatio = ratio;
		// Values above 4, the end of the arc, are clamped to 4; no lower bound is applied.
		if(mRatio > 4)
			mRatio = 4;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(mPaint == null)
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		int sweepAngle;
		// Ratios 0 to 1 map to 0 to 90 degrees and 1 to 4 are compressed into 90 to 180: 2.5 gives
		// (1.5 * 90 / 3) + 90 = 135, and 0.4 gives 36.
		if(mRatio < 1)
			sweepAngle = (int) (mRatio * 90);
		else if(mRatio > 1)
			sweepAngle = (int) ((mRatio - 1) * 90 / 3) + 90;
		else
			sweepAngle = 90;

		// Gauge arc
		canvas.getClipBounds(mClipBounds);		
		SIZE = mClipBounds.width() * 0.25f;
		// The arc's bounding square is centered on the bottom edge, so only its upper half lies in
		// the view; SIZE, a quarter of the width, is the radius.
		mArcRect.bottom = mClipBounds.bottom + SIZE;
		mArcRect.right = (mClipBounds.right / 2) + SIZE;
		mArcRect.left = (mClipBounds.right / 2) - SIZE;
		mArcRect.top = mClipBounds.bottom - SIZE;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setColor(0xff43ac67);
		canvas.drawArc(mArcRect, -180, sweepAngle, false, mPaint);
		mPaint.setColor(0xff37494f);
		canvas.drawArc(mArcRect, sweepAngle-180, 180-sweepAngle, false, mPaint);
		
		// Value
		if(!isInEditMode())
			mPaint.setColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
		// In the layout editor the orange color is skipped, so the text keeps the gray of the
		// second arc.
		mPaint.setStrokeWidth(1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(24);
		mPaint.setStyle(Paint.Style.FILL);		
		canvas.drawText(String.format("%.1f", mRatio), mClipBounds.width() / 2, mClipBounds.bottom - 5, mPaint);
	}
}
