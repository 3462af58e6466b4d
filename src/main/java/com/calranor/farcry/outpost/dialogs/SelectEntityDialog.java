/*
 * Lets the player pick which entity type to decode into a slot. onCreate binds one EntityItem row
 * per type, colors the rows alternately and fills them from the parent layout's entities. Tapping
 * a row whose entity has data shows the start-decode dialog and asks the parent to start decoding
 * in mSlot; Cancel just closes.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.EntityItem;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.data.Entity;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

public class SelectEntityDialog extends Dialog 
{
	private Button mCancelBtn;
	private EntityItem mEntityItems[] = new EntityItem[Entity.ENTITY_TYPE_COUNT];
	private DecodingLayout mParent;
	private OnItemClick mOnItemClick;
	
	/**
	 * Must hold the target slot before a row is tapped, because the dialog never sets it and
	 * passes it straight to startDecoding.
	 */
	public int mSlot;
	
	public SelectEntityDialog(Context context, DecodingLayout parent) 
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		mParent = parent;
		
		mOnItemClick = new OnItemClick();
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectentitydlg);
		
		mCancelBtn = (Button)findViewById(R.id.btnCancel);
		FarCry3Activity.setGothic(mCancelBtn);
		mCancelBtn.setSoundEffectsEnabled(false);
		mCancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		for (int i=0; i<Entity.ENTITY_TYPE_COUNT; i++)
		{
			mEntityItems[i] = (EntityItem)findViewById(Entity.getViewId(i));
			
			// Even indexes get the even-row color and odd ones the odd-row color, so the rows
			// alternate starting with the even color.
			if (i%2 == 0)
				mEntityItems[i].setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
			else	
				mEntityItems[i].setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
			
			if (mEntityItems[i] != null)
				mEntityItems[i].setEntity(mParent.getEntity(i));
				
			mEntityItems[i].setSoundEffectsEnabled(false);
			mEntityItems[i].setOnClickListener(mOnItemClick);
		}
	}

	private class OnItemClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			EntityItem ei = (EntityItem)v;
			
			// Rows whose entity has no data are ignored. The loop finds the tapped row's index,
			// which is passed to startDecoding as the entity type.
			if (ei.getEntity().mDataCount > 0) 
			{
				for (int i=0; i<mEntityItems.length; i++) 
				{
					if (ei == mEntityItems[i]) {
						FarCry3Activity.showFC3Dialog(Constants.DLG_START_DECODE);
						mParent.startDecoding(mSlot, i);
						SelectEntityDialog.this.dismiss();
					}
				}
			}
			
		}
	}
}
