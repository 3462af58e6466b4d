/*
 * Shows one medal row: the icon, name and description, plus either a completed label or a count
 * and progress bar for the current level. Only the one-argument constructor inflates
 * R.layout.medalitem, and setMedal looks up the child views on its first call with a non-null
 * medal, so it needs a view built that way. setMedal finds the first of five levels whose progress
 * is below 1 and derives the label, the bar and the icon from that index. A greyscale filter,
 * built once and shared by all instances, marks medals with no level completed.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.layouts.StatsLayout;

public class MedalItem extends RelativeLayout
{
	/**
	 * Incremented by every one-argument construction, including in edit mode, because the
	 * increment comes before the isInEditMode check. Nothing in this class resets it.
	 */
	public static int index = 0;
	private StatsLayout.Medal mMedal = null;
	private ImageView mImgMedalIcon = null;
	private TextView mTxtMedalCompleted;
	private TextView mTxtMedalName;
	private TextView mTxtMedalDesc;
	private TextView mTxtMedalProgress;
	private ComparisonBar mBarMedalProgress;
	/**
	 * Static, so one saturation-0 filter is created on the first locked medal and reused by every
	 * row.
	 */
	private static ColorMatrixColorFilter filter = null;

	public MedalItem( Context context, AttributeSet attrs )
	{
		// Inflates nothing.
		super( context, attrs );
	}

	public MedalItem( Context context )
	{
		super( context );
		
		index++;

		if ( isInEditMode() )
			return;

		LayoutInflater li = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		if ( li != null )
			li.inflate( R.layout.medalitem, this );
	}

	public void setMedal( StatsLayout.Medal m )
	{
		mMedal = m;

		// A null medal is stored, but the views keep whatever they showed before.
		if ( mMedal == null )
			return;

		// mTxtMedalName doubles as the marker that the lookups are done, so findViewById runs once
		// per view.
		if ( mTxtMedalName == null )
		{
			mTxtMedalCompleted = (TextView) findViewById( R.id.txtMedalCompleted );
			mTxtMedalCompleted.setTypeface( FarCry3Activity.mGothic );
			
			mTxtMedalName = (TextView) findViewById( R.id.txtMedalName );
			mTxtMedalName.setTypeface( FarCry3Activity.mGothic );
			
			mTxtMedalDesc = (TextView) findViewById( R.id.txtMedalDesc );
			mTxtMedalProgress = (TextView) findViewById( R.id.txtMedalProgress );
	
			mBarMedalProgress = (ComparisonBar) findViewById( R.id.barMedalProgress );
			mBarMedalProgress.setBitmap( R.drawable.statbar0 );
	
			mImgMedalIcon = (ImageView) findViewById( R.id.imgMedal );
		}

		int i;
		// Stops at the first level not yet full. For example, progress {1, 1, 0.4, 0, 0} gives i =
		// 2. If all five are at 1 or more, i ends at 5. mLvlProgress must have at least as many
		// entries as the loop reads.
		for ( i = 0; i < 5; i++ )
		{
			if ( mMedal.mLvlProgress[ i ] < 1.f )
				break;
		}
		
		mTxtMedalDesc.setText( mMedal.mDescription );
		mTxtMedalName.setText( mMedal.mName );

		if ( i > 4 ) //completed
		{
			mTxtMedalProgress.setVisibility( View.GONE );
			mBarMedalProgress.setVisibility( View.GONE );
			mTxtMedalCompleted.setVisibility( View.VISIBLE );
		}
		else
		{
			mTxtMedalCompleted.setVisibility( View.GONE );
			mTxtMedalProgress.setVisibility( View.VISIBLE );
			mBarMedalProgress.setVisibility( View.VISIBLE );
			// For level 2 with mCount 7 and mNumRequired[2] = 10, this shows "7/10".
			mTxtMedalProgress.setText( mMedal.mCount + "/" + mMedal.mNumRequired[ i ] );
			mBarMedalProgress.setOldValue( mMedal.mLvlProgress[ i ] );
			mBarMedalProgress.setProgress( mMedal.mLvlProgress[ i ] );
		}

		// i == 0 means no level is complete, so the first level's icon is drawn in greyscale.
		if ( i == 0 )
		{
			//not yet unlocked
			mImgMedalIcon.setImageBitmap( FarCry3Activity.getBitmapFromAsset( "medals/" + mMedal.mIconNames[ 0 ] + ".png" ) );
			if ( filter == null )
			{
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation( 0.f );
				filter = new ColorMatrixColorFilter( cm );
			}
			mImgMedalIcon.setColorFilter( filter );
		}
		else
		{
			// Shows the icon of the highest completed level: i = 2 uses mIconNames[1], and i = 5
			// uses mIconNames[4]. The filter is cleared because this view may have been greyed by
			// an earlier setMedal call.
			mImgMedalIcon.setImageBitmap( FarCry3Activity.getBitmapFromAsset( "medals/" + mMedal.mIconNames[ i - 1 ] + ".png" ) );
			mImgMedalIcon.setColorFilter( null );
		}
	}
}
