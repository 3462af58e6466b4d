/*
 * Asks the player to confirm cancelling a decode. The slot passed in is mirrored in a DecodeSlot
 * view inside the dialog, and that view's index is the one sent to WebAPI.cancelDecode on Yes,
 * after the aborting dialog is shown. No only closes. While the dialog is open, update() refreshes
 * that view and closes the dialog once the decode reports done.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.DecodeSlot;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

import java.util.Locale;

public class AbortDecodeDialog extends Dialog implements OnClickListener
{
	private Button mBtnYes;
	private Button mBtnNo;
	
	private TextView mTxtAbort;
	private TextView mTxtDecoding;
	
	private DecodingLayout mParent;
	
	private DecodeSlot mSrcSlot;
	/**
	 * View inside the layout that mirrors mSrcSlot; it exists only after onCreate has run.
	 */
	private DecodeSlot mViewSlot;
	
	public AbortDecodeDialog(Context context, DecodeSlot srcslot, DecodingLayout parent)
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mSrcSlot = srcslot;
		mParent = parent;
	}
	
	/**
	 * Needs onCreate to have run, since mViewSlot is only looked up there. The index is copied
	 * first so that later update() calls refresh the same slot.
	 */
	public void setSlot(DecodeSlot src)
	{
		mSrcSlot = src;
		mViewSlot.mIndex = mSrcSlot.mIndex;
		mViewSlot.update(mSrcSlot.mIndex);
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.abortdecoding);

		mBtnYes = (Button)findViewById(R.id.btnYes);
		mBtnNo = (Button)findViewById(R.id.btnNo);
		FarCry3Activity.setGothic(mBtnYes);
		FarCry3Activity.setGothic(mBtnNo);
		
		mTxtAbort = (TextView)findViewById(R.id.txtAbort);
		mTxtDecoding = (TextView)findViewById(R.id.txtDecode);
		mViewSlot = (DecodeSlot)findViewById(R.id.viewSlot);
		mViewSlot.setParent(mParent);
		mViewSlot.setState(DecodingLayout.SERVER_ACTIVE);
		setSlot(mSrcSlot);
		
		//
		// Split to 2 lines
		//
		String str = FarCry3Activity.getResString(R.string.strAbortDecoding).toUpperCase(Locale.getDefault());
		if (str.endsWith("."))
		{
			str = str.substring(0, str.length()-1);
		}
		
		// Splits at the last space, which stays at the start of the second line: "AB CD EF."
		// becomes "AB CD" and " EF". With no space, or a space only at index 0, the whole text
		// goes on the first line and the second is cleared.
		int idx = str.lastIndexOf(" ");
		if (idx > 0)
		{
			mTxtAbort.setText(str.substring(0, idx));
			mTxtDecoding.setText(str.substring(idx));
		} else
		{
			mTxtAbort.setText(str);
			mTxtDecoding.setText("");
		}
		
		mBtnYes.setOnClickListener(this);
		mBtnNo.setOnClickListener(this);
		mBtnYes.setSoundEffectsEnabled(false);
		mBtnNo.setSoundEffectsEnabled(false);
	}
	
	public void onClick(View v) 
	{
		if (v == mBtnNo)
		{
			dismiss();
		} else
		if (v == mBtnYes)
		{
			FarCry3Activity.showFC3Dialog(Constants.DLG_ABORTING_DECODE);
			WebAPI.cancelDecode(mViewSlot.mIndex);
			
			dismiss();
		}
	}

	public void update()
	{
		mViewSlot.update(mViewSlot.mIndex);
		
		// A finished decode closes the dialog.
		if (mViewSlot.getStatus() == DecodingLayout.SERVER_DONE)
			dismiss();
	}
}
