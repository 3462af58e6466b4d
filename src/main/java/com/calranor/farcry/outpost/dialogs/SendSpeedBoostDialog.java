/*
 * Builds a two-line headline from the speed-boost-available string: it is uppercased in the
 * default locale, one trailing period is removed, and the rest is split at its last space. The
 * buttons start no request themselves; the choice of friend is handed to the activity through its
 * dialog id.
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
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;

import java.util.Locale;

/**
 * Offers to send an available speed boost. Send opens the friend choice and leaves this one
 * open; Discard closes it.
 */
public class SendSpeedBoostDialog extends Dialog implements OnClickListener
{
	private Button mBtnSend;
	private Button mBtnDiscard;
	
	private TextView mTxtSpeedBoost;
	private TextView mTxtAvailable;
	
	public SendSpeedBoostDialog(Context context) 
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.dlgspeedboost);

		mBtnSend = (Button)findViewById(R.id.btnSend);
		mBtnDiscard = (Button)findViewById(R.id.btnDiscard);
		
		mTxtSpeedBoost = (TextView)findViewById(R.id.txtSpeedboost);
		mTxtAvailable = (TextView)findViewById(R.id.txtAvailable);
		
		//
		// Split to 2 lines
		//
		String str = FarCry3Activity.getResString(R.string.MP_Intel_Common_SpeedBoost_Available).toUpperCase(Locale.getDefault());
		if (str.endsWith("."))
		{
			str = str.substring(0, str.length()-1);
		}
		
		// "AA BB." becomes "AA" on the first line and " BB" on the second, keeping the space. Text
		// with no space after index 0 stays on one line, and the second view is cleared.
		int idx = str.lastIndexOf(" ");
		if (idx > 0)
		{
			mTxtSpeedBoost.setText(str.substring(0, idx));
			mTxtAvailable.setText(str.substring(idx));
		} else
		{
			mTxtSpeedBoost.setText(str);
			mTxtAvailable.setText("");
		}
		
		mBtnSend.setOnClickListener(this);
		mBtnDiscard.setOnClickListener(this);
		mBtnDiscard.setSoundEffectsEnabled(false);
		mBtnSend.setSoundEffectsEnabled(false);
	}

	/**
	 * Any view other than Discard is treated as Send, since only the two buttons carry this
	 * listener.
	 */
	public void onClick(View v) 
	{
		if (v == mBtnDiscard)
			dismiss();
		else
			FarCry3Activity.showFC3Dialog(Constants.DLG_SELECT_FRIEND_SPEEDBOOST);
	}
}
