/*
 * Shows one weapon row with a thumbnail, name and kill count. onFinishInflate finds the child
 * views, and init fills them from the Weapon lookups.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.data.Weapon;

public class TopWeaponItem extends LinearLayout
{
	private ImageView mImgThumb = null;
	private TextView mTxtWeaponName = null;
	private TextView mTxtWeaponKills = null;

	public TopWeaponItem( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		if ( isInEditMode() )
			return;
	}

	@Override
	protected void onFinishInflate()
	{
		if ( isInEditMode() )
			return;

		mImgThumb = (ImageView) findViewById( R.id.imgWeaponThumb );

		mTxtWeaponName = (TextView) findViewById( R.id.txtWeaponName );
		mTxtWeaponKills = (TextView) findViewById( R.id.txtWeaponKill );
	}

	public void init( int weapid, int kills )
	{
		// A negative id leaves the row as it was.
		if ( weapid < 0 )
			return;

		// init passes weapid - 1 to Weapon, so weapid 3 reads entry 2 and weapid 0 passes -1. The
		// null checks skip views that were not found, as in edit mode.
		if ( mImgThumb != null )
			mImgThumb.setImageBitmap( Weapon.getIcon( weapid - 1 ) );

		if (mTxtWeaponKills != null )
			mTxtWeaponKills.setText( kills + " kills" );

		if ( mTxtWeaponName != null )
			mTxtWeaponName.setText( Weapon.getName( weapid - 1 ) );
	}
}
