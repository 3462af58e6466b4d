/*
 * Draws a horizontal bar from a bitmap that compares an earlier value with a current one, both on
 * a 0 to 100 scale. Callers set the bitmap, the old value and the progress. onDraw lays the whole
 * bitmap faintly as a track, tints the part up to the smaller value with the foreground filter,
 * and tints the span between the two values with the higher or lower filter, whichever fits.
 * Without a bitmap, or in the layout editor, the normal progress bar drawing is used.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ComparisonBar extends ProgressBar {
	private Paint mPaint;
	private Bitmap mBitmap=null;
	private Rect mRect;
	private int mOldValue = 0;
	private int mCurrentValue = 0;
	private Rect mSrcRect = new Rect();
	
	private int LOWER_COLOR  = 0xFFFF0000;
	private int HIGHER_COLOR = 0xFF00FF00;
	private int FG_COLOR     = 0xFF768791;
	private int BG_COLOR     = 0xFF768791;
	
	/**
	 * Built once in the constructor and reused on every draw. Each uses SRC_ATOP, which keeps the
	 * bitmap's alpha and replaces only its colour.
	 */
	private PorterDuffColorFilter mForegroundFilter=null;
	private PorterDuffColorFilter mBackgroundFilter=null;
	private PorterDuffColorFilter mLowerFilter=null;
	private PorterDuffColorFilter mHigherFilter=null;

	public ComparisonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() == false) {
			mPaint = new Paint();
			mRect  = new Rect();
			mForegroundFilter = new PorterDuffColorFilter(FG_COLOR, PorterDuff.Mode.SRC_ATOP);
			mLowerFilter      = new PorterDuffColorFilter(LOWER_COLOR, PorterDuff.Mode.SRC_ATOP);
			mHigherFilter     = new PorterDuffColorFilter(HIGHER_COLOR, PorterDuff.Mode.SRC_ATOP);
			mBackgroundFilter = new PorterDuffColorFilter(BG_COLOR, PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	public void setBitmap(int resId) {
		mBitmap = BitmapFactory.decodeResource(getResources(), resId);
	}

	public void setOldValue(int val) {
		mOldValue = val;
	}
	
	/**
	 * Takes a fraction and truncates it: 0.42 becomes 42, and 0.999 becomes 99.
	 */
	public void setOldValue(double val) {
		setOldValue((int)(val*100.0));
	}
	
	@Override
	public void setProgress(int progress) {
		mCurrentValue = progress;
		super.setProgress(progress);
	}

	public void setProgress(double val) {
		setProgress((int)(val*100.0));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int right, height, offset;
		
		if (isInEditMode() == false) {
			if (mBitmap != null) {
				if (mPaint == null) {
					mPaint = new Paint();
				}
				
				height = mBitmap.getHeight();
				canvas.getClipBounds(mSrcRect);
				
				mRect.set(mSrcRect);
				
				// Centres the bitmap vertically in the clip: a clip 30 high and a bitmap 20 high
				// give an offset of 5.
				offset = (mRect.height()-height)/2;
				right = mRect.right;
				
				mPaint.setColorFilter(mBackgroundFilter);
				mPaint.setAlpha(40);
				canvas.drawBitmap(mBitmap, 0.0f, offset, mPaint);
								
				mPaint.setAlpha(100);
				mPaint.setColorFilter(mForegroundFilter);
				
				// Values map onto pixels as value * right / 100. With right at 200, old 40 and
				// current 70, the foreground covers 0 to 80 and the higher tint covers 80 to 140.
				if (mCurrentValue >= mOldValue) {
					mSrcRect.right = mOldValue * right / 100;
					mRect.set(mSrcRect);
					mRect.top    += offset;
					mRect.bottom  = mRect.top + height;
					
					canvas.drawBitmap(mBitmap, mSrcRect, mRect, mPaint);
					
					// The second span starts where the first ended. Source and destination share x
					// positions, so the bitmap is cut, not stretched.
					mSrcRect.left  = mRect.left  = mRect.right;
					mSrcRect.right = mRect.right = mCurrentValue * right / 100;
					mPaint.setColorFilter(mHigherFilter);
					
					canvas.drawBitmap(mBitmap, mSrcRect, mRect, mPaint);				
				} else {					
					mSrcRect.right = mCurrentValue * right / 100;
					mRect.set(mSrcRect);
					mRect.top    += offset;
					mRect.bottom  = mRect.top + height;
					
					canvas.drawBitmap(mBitmap, mSrcRect, mRect, mPaint);
					
					mSrcRect.left  = mRect.left  = mRect.right;
					mSrcRect.right = mRect.right = mOldValue * right / 100;
					
					mPaint.setColorFilter(mLowerFilter);					
					canvas.drawBitmap(mBitmap, mSrcRect, mRect, mPaint);
				}
			} else {
				super.onDraw(canvas);
			}
		} else {
			super.onDraw(canvas);
		}
	}
}
