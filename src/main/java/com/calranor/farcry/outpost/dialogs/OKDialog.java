/*
 * Shows one message, given as a string resource id, with a single OK button that closes the
 * dialog.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calranor.farcry.outpost.R;

public class OKDialog extends Dialog implements OnClickListener 
{
	/**
	 * String resource id, resolved by TextView.setText(int) when the layout is built in onCreate.
	 */
	private int string;

	private Button mBtnOk;
	
	public OKDialog(Context context, int messageStrId)
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		string = messageStrId;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.okdialog);
		
		TextView txt = (TextView)findViewById(R.id.txtMessage);
		txt.setText(string);
		mBtnOk = (Button)findViewById(R.id.btnOk);
		
		mBtnOk.setOnClickListener(this);
		mBtnOk.setSoundEffectsEnabled(false);
	}

	/**
	 * Only the OK button has this listener, so every call just closes the dialog.
	 */
	public void onClick(View v) 
	{
		dismiss();
	}
}
