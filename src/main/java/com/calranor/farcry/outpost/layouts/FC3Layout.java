/*
 * Base class for the app's screens, each a LinearLayout holding a header, a content container and
 * a loading/error overlay found by id. Subclasses build and tear down their content in loadView
 * and destroyView, and override refresh, APIResult and reloadData, which do nothing here.
 * initHeader wires the header buttons, while showLoadingView, hideLoadingView and APIFail switch
 * the overlay between its spinner, hidden and error states.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;

public abstract class FC3Layout extends LinearLayout
{
	/**
	 * Set by subclasses once data has arrived or an error occurred; clear resets mHasData.
	 */
	public boolean mHasData = false;
	public boolean mHasError = false;
	protected int	mVisibility = INVISIBLE;
	
	public FC3Layout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void close()
	{
		FarCry3Activity.closeAllChildren(this);
	}

	public abstract void loadView();
	public abstract void destroyView();
	
	public void initHeader(final int headerText)
	{	
		initHeader(FarCry3Activity.getResString(headerText));		
	}
	
	/**
	 * The title and back button are looked up without a null check, while the retry and edit
	 * buttons are wired only when present.
	 */
	public void initHeader(String headerText)
	{	
		TextView tv = (TextView)findViewById(R.id.screenName);
		
		tv.setText(headerText);
		
		FarCry3Activity.setGothic(tv);
		findViewById(R.id.btnBack).setSoundEffectsEnabled(false);
		
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FarCry3Activity.mThis.onBackPressed();
			}		
		});
		
		if(findViewById(R.id.btnRetry) != null)
		{
			findViewById(R.id.btnRetry).setSoundEffectsEnabled(false);
			
			findViewById(R.id.btnRetry).setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The overlay returns to its spinner state before the subclass's refresh
					// starts over.
					showLoadingView();
					refresh();
				}		
			});
		}
		
		if(findViewById(R.id.btnEdit) != null)
		{
			findViewById(R.id.btnEdit).setSoundEffectsEnabled(false);
			
			findViewById(R.id.btnEdit).setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					FarCry3Activity.showFC3Dialog(Constants.DLG_EDIT_TITLE);
				}		
			});
		}
	}
	
	public void hideLoadingView()
	{
		findViewById(R.id.viewLoading).setVisibility(GONE);
	}
	
	public void showLoadingView()
	{
		findViewById(R.id.viewLoading).setVisibility(VISIBLE);
		findViewById(R.id.barLoading).setVisibility(VISIBLE);
		findViewById(R.id.infoError).setVisibility(View.INVISIBLE);
	}

	public void refresh()
	{
		
	}
	
	public void clear()
	{
		mHasData = false;
		showLoadingView();
	}
	
	public void APIResult(String result, int call)
	{
		
	}
	
	public void APIFail()
	{
		DebugLog.log("APIFail");
		
		if(findViewById(R.id.viewLoading) != null)
		{
			// showLoadingView must come first, since it shows the bar and hides the error, which
			// the next two lines reverse.
			showLoadingView();
			
			findViewById(R.id.barLoading).setVisibility(View.INVISIBLE);
			findViewById(R.id.infoError).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtError)).setText(R.string.strCouldNotConnect);
		}
	}

	public void reloadData() 
	{
	}
}
