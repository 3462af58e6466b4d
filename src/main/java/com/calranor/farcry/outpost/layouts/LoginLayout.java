/*
 * Runs the login screen, where the user enters a username and password and picks a platform (PC
 * "1", XBOX "2", PS3 "3") before signing in. onFinishInflate looks up every child view and wires
 * the listeners, so it must run before clicks or visibility changes reach this view. Sign-in
 * checks both fields, shows a progress dialog and passes the fields and mPlatform to WebAPI.login,
 * while loginFailed maps an error code to a dialog. Each time the view becomes visible,
 * onVisibilityChanged restores the platform and credentials from FarCry3Activity.mPlayer. Several
 * paths hide the soft keyboard and move focus to the focusStealer view.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;

public class LoginLayout extends LinearLayout implements View.OnClickListener{
	/******************************************************************************
	 * PRIVILEGED CODE
	 *****************************************************************************/
	
	private Button mBtnSignIn = null;
	private Button mBtnPC = null;
	private Button mBtnXBOX = null;
	private Button mBtnPS3 = null;
	private Button mBtnInfo = null;
	private EditText mEditUsername = null;
	private EditText mEditPassword = null;
	private TextView mTxtTitle = null;
	/**
	 * Platform code passed to WebAPI.login. It only moves together with the highlighted button
	 * when set through onClick.
	 */
	private String mPlatform = "1";
	/**
	 * A single listener instance serves both text fields.
	 */
	private KeyboardListener keyboardListener = new KeyboardListener();
	
	
	/******************************************************************************
	 * PUBLIC CODE
	 *****************************************************************************/
	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onClick(View v)
	{
		// Any click that doesn't come from a text field hides the keyboard for both fields and
		// moves focus to focusStealer, so no field keeps the cursor. This also runs when
		// onVisibilityChanged calls onClick directly to restore the platform.
		if (v != mEditUsername && v != mEditPassword)
		{
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditUsername.getWindowToken(),
				        InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(),
				        InputMethodManager.HIDE_NOT_ALWAYS);
				findViewById(R.id.focusStealer).requestFocus();
		}
		
		// Sign-in needs a non-empty username and password; either one empty shows the login error
		// and no login is sent.
		if (v == mBtnSignIn)
		{
			// Finish with the error dialog if the user forgot his name.
			String username = mEditUsername.getText().toString();
			if (username.length() == 0)
			{
				FarCry3Activity.showFC3Dialog(Constants.DLG_LOGIN_ERROR);
			}
			// Finish with the error dialog if the user forgot his password.
			else
			{
				String password = mEditPassword.getText().toString();
				if (password.length() == 0)
				{
					FarCry3Activity.showFC3Dialog(Constants.DLG_LOGIN_ERROR);
				}
				// No error, so try to log in.
				else
				{
					// The progress dialog is shown before the login request, which is sent with the
					// currently selected platform code.
					FarCry3Activity.showFC3Dialog(Constants.DLG_LOGIN_PROGRESS);
					WebAPI.login(username, password, mPlatform, true);
				}
			}
		}
		// Platform was selected.
		else
		{
			if (v == mBtnPC)
			{
				
				// Each platform branch sets the code and resets all three backgrounds, so only the
				// chosen button shows its pressed drawable. The XBOX button uses the platform2
				// drawables, while PC and PS3 share platform1.
				mPlatform = "1";
				mBtnPC.setBackgroundResource(R.drawable.platform1_pressed);
				mBtnXBOX.setBackgroundResource(R.drawable.platform2);
				mBtnPS3.setBackgroundResource(R.drawable.platform1);
			}
			else if (v == mBtnXBOX)
			{
				mPlatform = "2";
				mBtnPC.setBackgroundResource(R.drawable.platform1);
				mBtnXBOX.setBackgroundResource(R.drawable.platform2_pressed);
				mBtnPS3.setBackgroundResource(R.drawable.platform1);
			}
			else if (v == mBtnPS3)
			{
				mPlatform = "3";
				mBtnPC.setBackgroundResource(R.drawable.platform1);
				mBtnXBOX.setBackgroundResource(R.drawable.platform2);
				mBtnPS3.setBackgroundResource(R.drawable.platform1_pressed);
			}
			else if (v == mBtnInfo)
			{
				// Clicks from any other view fall through here with no effect.
				FarCry3Activity.showFC3Dialog(Constants.DLG_LOGIN_HELP);
			}
		}
	}
	
	/**
	 * Maps a WebAPI error code to a dialog. Only API_NORESPONSE gets its own dialog; for example,
	 * API_REJECTED or an unknown code both end in DLG_LOGIN_ERROR.
	 */
	public void loginFailed(int error_code)
	{
		// No response shows its own dialog; every other code, including a rejection, shows the
		// login error.
		if (error_code == WebAPI.API_NORESPONSE)
			FarCry3Activity.showFC3Dialog(Constants.DLG_NO_RESPONSE);
		else if (error_code == WebAPI.API_REJECTED)
			FarCry3Activity.showFC3Dialog(Constants.DLG_LOGIN_ERROR);
		else
		{
			FarCry3Activity.showFC3Dialog(Constants.DLG_LOGIN_ERROR);
		}
	}
	
	@Override
	protected void onVisibilityChanged (View changedView, int visibility)
	{
		if (!isInEditMode())
		{
			// Only reacts when this view itself turns VISIBLE, not when a parent or child view
			// changes.
			if (changedView == this && visibility == View.VISIBLE)
			{
				// Reset the platform with the platform stored for the player
				mPlatform = FarCry3Activity.mPlayer.mPlatform;
				// If the stored platform is not "1", "2" or "3", mPlatform keeps that value and no
				// button's highlight changes.
				if (mPlatform.equals("1"))
					onClick(mBtnPC);
				else if (mPlatform.equals("2"))
					onClick(mBtnXBOX);
				else if (mPlatform.equals("3"))
					onClick(mBtnPS3);
				
				// Load username and password
				FarCry3Activity.mThis.fetchKeyChain();
				// The fields are filled from mPlayer only after fetchKeyChain returns, which
				// overwrites whatever the user had typed.
				mEditUsername.setText(FarCry3Activity.mPlayer.mAccountName);
				mEditPassword.setText(FarCry3Activity.mPlayer.mPassword);
			}
		}
	}

	@Override
	protected void onFinishInflate()
	{
		// Never initialize the layout when we're in layout editing mode.
		if (!isInEditMode())
		{
			// The title field is the focusStealer view, the same view that focus moves to whenever
			// the keyboard is hidden.
			mTxtTitle = (TextView)findViewById(R.id.focusStealer);
			mBtnSignIn = (Button)findViewById(R.id.btnSignIn);
			mBtnXBOX = (Button)findViewById(R.id.btnxbox380);
			mBtnPS3 = (Button)findViewById(R.id.btnps3);
			mBtnPC = (Button)findViewById(R.id.btnpc);
			mBtnInfo = (Button)findViewById(R.id.btninfo);
			mEditUsername = (EditText)findViewById(R.id.editUsername);
			mEditPassword = (EditText)findViewById(R.id.editPassword);
			mEditUsername.setOnEditorActionListener(keyboardListener);
			mEditPassword.setOnEditorActionListener(keyboardListener);
			
			// Apply to fonts for overall style.
			FarCry3Activity.setGothic(mBtnSignIn);
			FarCry3Activity.setGothic(mTxtTitle);
			// The platform label is looked up only to apply the font and is not kept in a field.
			FarCry3Activity.setGothic((TextView)findViewById(R.id.txtPlatform));
			
			mBtnSignIn.setOnClickListener(this);
			mBtnXBOX.setOnClickListener(this);
			mBtnPS3.setOnClickListener(this);
			mBtnPC.setOnClickListener(this);
			mBtnInfo.setOnClickListener(this);
			mBtnSignIn.setSoundEffectsEnabled(false);
			mBtnXBOX.setSoundEffectsEnabled(false);
			mBtnPS3.setSoundEffectsEnabled(false);
			mBtnPC.setSoundEffectsEnabled(false);
			mBtnInfo.setSoundEffectsEnabled(false);
			
			
			// Give the PC button the initial focus.
			mBtnPC.requestFocus();
			
			// Default to PC.
			mPlatform = "1";
			// Touching the layout background hides the keyboard. Returning false leaves the touch
			// unconsumed, so normal dispatch still happens.
			setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent event)
				{
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditUsername.getWindowToken(),
						        InputMethodManager.HIDE_NOT_ALWAYS);
						imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(),
						        InputMethodManager.HIDE_NOT_ALWAYS);
						findViewById(R.id.focusStealer).requestFocus();
					return false;
				}
			});
		}
	}

	/******************************************************************************
	 * KEYBOARD LISTENER 
	 *****************************************************************************/
	private class KeyboardListener implements TextView.OnEditorActionListener
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Only the Done action is handled; other editor actions leave the keyboard as it is.
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				// Hide keyboard.
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
			
				// Only the password field's window token is used here, even when Done is pressed
				// in the username field.
				imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(),
				        InputMethodManager.HIDE_NOT_ALWAYS);
			
				findViewById(R.id.focusStealer).requestFocus();
			}
			// Returning false in every case lets the editor's default handling of the action still
			// run.
			return false;
		}
	}
}
