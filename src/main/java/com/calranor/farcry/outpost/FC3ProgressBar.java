/*
 * Draws a progress bar as a background image with a pattern image revealed from the left in
 * proportion to progress. onSizeChanged scales both images to the view width and has to run with a
 * nonzero width before onDraw uses them; setProgress invalidates so each change is redrawn.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class FC3ProgressBar extends ProgressBar
{
    private Bitmap mBackground = null;
    private Bitmap mForeground = null;
    private Paint mPaint;    
    private Rect mBackgroundRect = new Rect();
    private Rect mProgressRect = new Rect();
    
	public FC3ProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if(!isInEditMode() && w != 0)
		{
			// Both bitmaps are created together, so a non-null background means there is also a
			// foreground to recycle before the new pair replaces them.
			if(mBackground != null)
			{
				mBackground.recycle();
				mForeground.recycle();
			}
			Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_bg);
	    	int bmWidth = tmp.getWidth();
	    	int bmHeight = tmp.getHeight();
	    	// Scaling keeps the aspect ratio with the width made equal to w: a 200x20 image in a
	    	// 400-pixel view gives 2.0 and a 400x40 bitmap.
	    	float aspect = (float) w / bmWidth;	    		    		
	    	mBackground = Bitmap.createScaledBitmap(tmp, (int) (bmWidth * aspect), (int) (bmHeight * aspect), true);
	    	// createScaledBitmap can return the source itself when the size is unchanged, and that
	    	// bitmap is still in use.
	    	if(mBackground != tmp)
	    		tmp.recycle();
	    	tmp = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_pattern);
	    	bmWidth = tmp.getWidth();
	    	bmHeight = tmp.getHeight();
	    	aspect = (float) w / bmWidth;	    		    		
	    	mForeground = Bitmap.createScaledBitmap(tmp, (int) (bmWidth * aspect), (int) (bmHeight * aspect), true);
	    	if(mForeground != tmp)
	    		tmp.recycle();
		}
	}

	@Override
	public synchronized void setProgress(int progress)
	{
		super.setProgress(progress);
		invalidate();
	}
	
	@Override
 	protected void onDraw(Canvas canvas)
	{
		if(!isInEditMode())
		{
			if(mPaint == null)
				mPaint = new Paint();
			
			canvas.getClipBounds(mBackgroundRect);
			canvas.drawBitmap(mBackground, mBackgroundRect.left, mBackgroundRect.top, mPaint);
			mProgressRect.left = 0;
			mProgressRect.top = 0;
			mProgressRect.bottom = mBackgroundRect.height();
			// Treats progress as 0 to 100: a 400-pixel bar at 25 shows 100 pixels. Source and
			// destination rects have the same width, so the pattern is cropped, not stretched.
			mProgressRect.right = (mBackgroundRect.width() * getProgress()) / 100;
			mBackgroundRect.right = mBackgroundRect.left + mProgressRect.right;
			canvas.drawBitmap(mForeground, mProgressRect, mBackgroundRect, mPaint);
		}
	}

}
