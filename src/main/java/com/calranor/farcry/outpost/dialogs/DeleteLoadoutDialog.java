/*
 * Confirms deleting a loadout. Yes closes this dialog and asks the activity to show the deleting
 * dialog; No just closes it. Both buttons use the gothic font and have their click sounds turned
 * off.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;

public class DeleteLoadoutDialog extends Dialog implements OnClickListener
{
	private Button mBtnYes;
	private Button mBtnNo;
	
	public DeleteLoadoutDialog(Context context) 
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.deleteloadout);

		mBtnYes = (Button)findViewById(R.id.btnYes);
		mBtnNo = (Button)findViewById(R.id.btnNo);
		FarCry3Activity.setGothic(mBtnYes);
		FarCry3Activity.setGothic(mBtnNo);
		
		mBtnYes.setOnClickListener(this);
		mBtnNo.setOnClickListener(this);
		mBtnYes.setSoundEffectsEnabled(false);
		mBtnNo.setSoundEffectsEnabled(false);
	}
	
	/**
	 * Any view other than No is treated as Yes, since the two buttons are the only views given
	 * this listener.
	 */
	public void onClick(View v) 
	{
		if (v == mBtnNo)
		{
			dismiss();
		} else
		{
			// Closes first, then hands over to the deleting dialog. No deletion happens in this
			// class.
			dismiss();
			FarCry3Activity.showFC3Dialog(Constants.DLG_DELETING_LOADOUT);
		}
	}
}
