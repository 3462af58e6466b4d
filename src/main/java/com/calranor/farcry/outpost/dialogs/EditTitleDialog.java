/*
 * Lets the player rename the current loadout. onStart fills the field from the activity's loadout
 * each time the dialog is shown. OK writes the new name back to that same loadout object and saves
 * it through WebAPI.saveLoadout; Cancel leaves the loadout untouched.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.SmartEditText;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.data.Loadout;

public class EditTitleDialog extends Dialog implements OnClickListener 
{
	private TextView mEditTitleHeader;
	private SmartEditText mEditText;
	
	private Button mBtnOk;
	private Button mBtnCancel;
	
	public EditTitleDialog(Context context) 
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittitledialog);

		mEditTitleHeader = (TextView)findViewById(R.id.editTitleHeader);
		mEditText = (SmartEditText)findViewById(R.id.editTitle);
		mBtnOk = (Button)findViewById(R.id.btnOk);
		mBtnCancel = (Button)findViewById(R.id.btnCancel);
		FarCry3Activity.setGothic(mEditTitleHeader);
		FarCry3Activity.setGothic(mBtnOk);
		FarCry3Activity.setGothic(mBtnCancel);
		
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setSoundEffectsEnabled(false);
		mBtnCancel.setSoundEffectsEnabled(false);
	}

	protected void onStart()
	{
		mEditText.setText(FarCry3Activity.getLoadout().getName());
	}
	
	public void onClick(View v) 
	{
		if (v == mBtnCancel)
		{
			// Uses cancel() rather than dismiss(), so any cancel listener set on the dialog also
			// runs before it closes.
			cancel();
		} else
		{
			// An unchanged name closes the dialog without saving and without touching the
			// auto-named flag.
			String newName = mEditText.getText().toString();
			Loadout loadout = FarCry3Activity.getLoadout();
			
			if (newName.equals(loadout.getName()))
			{
				dismiss();
				return;
			}
			
			// An empty field restores the primary name and marks the loadout as auto-named; any
			// other text clears that flag.
			if (newName.length() == 0)
			{
				newName = loadout.getPrimaryName();
				loadout.mIsAutoNamed = true;
			} else
				loadout.mIsAutoNamed = false;
			
			loadout.setName(newName);
			
			WebAPI.saveLoadout(loadout);
			
			dismiss();
		}
	}
}
