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

/**
 * Asks whether to drop edits to the current loadout. Any click that is not No is treated as Yes.
 */
public class CancelEditLoadoutDialog extends Dialog implements OnClickListener
{
	private Button mBtnYes;
	private Button mBtnNo;
	
	public CancelEditLoadoutDialog(Context context) 
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.canceleditloadout);

		mBtnYes = (Button)findViewById(R.id.btnYes);
		mBtnNo = (Button)findViewById(R.id.btnNo);
		FarCry3Activity.setGothic(mBtnYes);
		FarCry3Activity.setGothic(mBtnNo);
		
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
		{
			FarCry3Activity.resetLoadout();
			
			dismiss();
			
			// pop screens down to the loadout editor
			Integer tmp = null;
			// Pops until the editor comes off, then pushes it back, so onBackPressed runs with it
			// on top of the stack.
			do {
				tmp = FarCry3Activity.mScreenStack.pop();
			} while (tmp.intValue() != Constants.VIEW_EDIT_LOADOUT);

			// push the loadout editor again
			FarCry3Activity.mScreenStack.push(Constants.VIEW_EDIT_LOADOUT);

			// chain to back key handler
			FarCry3Activity.mThis.onBackPressed();
		}
	}
}
