/*
 * Lists the saved loadouts and lets the user create one or open one in the editor. Content is
 * built lazily in loadView the first time the layout is shown with data. Web results arrive
 * through APIResult, which parses them with Loadout.loadFromJSON and redraws through
 * loadoutsUpdated. Loadout's static count and items feed both the adapter and the create button,
 * which is hidden from 25 loadouts upward. Tapping a row or finishing a create makes that loadout
 * current in FarCry3Activity and shows the edit screen.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.LoadoutsAdapter;
import com.calranor.farcry.outpost.data.Loadout;

public class LoadoutsLayout extends FC3Layout implements View.OnClickListener
{
	private ListItemClick mListItemClick = null;
	
	private ListView mListLayouts;
	private Button mBtnCreateLoadout;
	private LoadoutsAdapter mLoadoutsAdapter;

	public LoadoutsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if(!isInEditMode())
		{
		}		
	}
		
	@Override
	protected void onFinishInflate()
	{
		if(!isInEditMode())
		{
			// The item listener is made once here, before loadView hands it to the list.
			if(mListItemClick == null)
			{
				mListItemClick = new ListItemClick();
			}
			
			initHeader(R.string.strLoadouts);
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		if(!isInEditMode() && changedView == this && visibility == VISIBLE)
		{
			// Four states, checked in order: a failed refresh with no data shows the connection
			// error; being in game shows its own error; data present builds the content if needed
			// and redraws; otherwise the spinner waits for APIResult.
			if(FarCry3Activity.refreshFailed() && !mHasData)
			{
				APIFail();
			}
			else if(FarCry3Activity.mIsInGame)
			{
				showLoadingView();
				findViewById(R.id.barLoading).setVisibility(View.INVISIBLE);
				findViewById(R.id.infoError).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtError)).setText(R.string.strCannotLoadoutIngame);			
			}
			else if(mHasData)
			{
				if(mBtnCreateLoadout == null)
				{
					loadView();
				}
				
				reloadData();
			}
			else
			{
				showLoadingView();		
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the create button uses this listener, so any click opens the dialog and sends the
		// create request at once.
		FarCry3Activity.showFC3Dialog(Constants.DLG_CREATE_LOADOUT);

		WebAPI.createLoadout();
	}

	private void loadoutsUpdated()
	{
		// Callable before loadView or after destroyView, so each widget is null-checked; the
		// loading view is hidden either way.
		hideLoadingView();
		
		if(mLoadoutsAdapter != null)
		{
			mLoadoutsAdapter.notifyDataSetInvalidated();
		}
		
		if(mBtnCreateLoadout != null)
		{
			// At most 25 loadouts: with 24 the button shows, with 25 it is hidden.
			if(Loadout.getCount() >= 25)
			{
				mBtnCreateLoadout.setVisibility(View.INVISIBLE);
			}
			else
			{
				mBtnCreateLoadout.setVisibility(View.VISIBLE);
			}
		}

		if(mListLayouts != null)
		{
			// With no loadouts the list is removed and the empty-state view shown instead.
			if(Loadout.getCount() > 0)
			{
				mListLayouts.setVisibility(View.VISIBLE);
				findViewById(R.id.viewNoLoadouts).setVisibility(View.GONE);
			}
			else
			{
				mListLayouts.setVisibility(View.GONE);
				findViewById(R.id.viewNoLoadouts).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void refresh()
	{
		// Clearing mHasData means a later visibility change does not redraw the old list but waits
		// for a new result.
		mHasData = false;
		mHasError = false;
		WebAPI.updateLoadouts();
	}
	
	@Override
	public void APIResult(String result, int call)
	{
		// While in game every result is ignored and the in-game error shown; mHasData stays
		// unchanged.
		if(FarCry3Activity.mIsInGame)
		{
			showLoadingView();
			findViewById(R.id.barLoading).setVisibility(View.INVISIBLE);
			findViewById(R.id.infoError).setVisibility(View.VISIBLE);

			((TextView)findViewById(R.id.txtError)).setText(R.string.strCannotLoadoutIngame);
		}
		else
		{
			switch(call)
			{
				case WebAPI.LIST_LOADOUTS:
				case WebAPI.SAVE_LOADOUT:
					// For a list or save, a parsed loadout becomes current; a null parse leaves
					// the current one alone but still marks data present.
					Loadout l = Loadout.loadFromJSON(result);
	
					if(l != null)
					{
						FarCry3Activity.setLoadout(l);
					}
	
					mHasData = true;
					loadoutsUpdated();
					break;
					
				case WebAPI.DELETE_LOADOUT:
					Loadout.loadFromJSON(result);
					loadoutsUpdated();
					break;
					
				case WebAPI.CREATE_LOADOUT:
					// The parsed loadout becomes current even if null, then the loadout editor
					// opens, as a list tap opens it.
					FarCry3Activity.setLoadout(Loadout.loadFromJSON(result));
					FarCry3Activity.showView(Constants.VIEW_EDIT_LOADOUT);
					loadoutsUpdated();
					break;
			}
			
			// Repeats the 25-loadout rule so that result codes matched by no case also update the
			// button.
			if(mBtnCreateLoadout != null)
			{
				if(Loadout.getCount() >= 25)
				{
					mBtnCreateLoadout.setVisibility(View.INVISIBLE);
				}
				else
				{
					mBtnCreateLoadout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void reloadData()
	{
		loadoutsUpdated();		
	}

	@Override
	public void loadView() 
	{
		// A fresh content view is inflated on each call, while the widget lookups below run only
		// when their fields are null.
		mContentView = ((LayoutInflater)FarCry3Activity.mThis.getApplicationContext().getSystemService(FarCry3Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadouts_content, null);

		if(mBtnCreateLoadout == null)
		{
			mBtnCreateLoadout = (Button)mContentView.findViewById(R.id.btncreateloadout);
			FarCry3Activity.setGothic(mBtnCreateLoadout);
			mBtnCreateLoadout.setOnClickListener(this);
			mBtnCreateLoadout.setSoundEffectsEnabled(false);
		}

		if(mListLayouts == null)
		{
			mListLayouts = (ListView)mContentView.findViewById(R.id.listLoadouts);
			mLoadoutsAdapter = new LoadoutsAdapter(getContext(), R.layout.loadoutsitem);	
			mListLayouts.setAdapter(mLoadoutsAdapter);		
			mListLayouts.setOnItemClickListener(mListItemClick);
			mListLayouts.setCacheColorHint(0x00000000);
			mListLayouts.setDivider(null);
			mListLayouts.setDividerHeight(0);
		}

		if(Loadout.getCount() >= 25)
		{
			mBtnCreateLoadout.setVisibility(View.INVISIBLE);
		}
		else
		{
			mBtnCreateLoadout.setVisibility(View.VISIBLE);
		}

		ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
		insertPoint.addView(mContentView);

		if(Loadout.getCount() > 0)
		{
			mListLayouts.setVisibility(View.VISIBLE);
			findViewById(R.id.viewNoLoadouts).setVisibility(View.GONE);
		}
		else
		{
			mListLayouts.setVisibility(View.GONE);
			findViewById(R.id.viewNoLoadouts).setVisibility(View.VISIBLE);
		}
		
		hideLoadingView();
	}
	
	@Override
	public void destroyView()
	{
		// Clearing mBtnCreateLoadout makes the next visible-with-data change call loadView again.
		mBtnCreateLoadout = null;
		mListLayouts = null;
		mLoadoutsAdapter = null;
		
		ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
		FarCry3Activity.closeAllChildren(insertPoint);
	
		showLoadingView();
		
		System.gc();
		System.runFinalization();
	}
	
	private View mContentView;
	
    private class ListItemClick implements AdapterView.OnItemClickListener 
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	// The loadout is made current before the edit screen is shown, since that screen reads
        	// it back through getLoadout.
        	FarCry3Activity.setLoadout(Loadout.getItem(position));
        	FarCry3Activity.showView(Constants.VIEW_EDIT_LOADOUT);
        }
    }
}
