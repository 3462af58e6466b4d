package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.MapAdapter;
import com.calranor.farcry.outpost.data.Map;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map lists are static, so every instance shares them. Calling close() nulls them for all
 * instances.
 */
public class MyMapsLayout extends FC3Layout
{
	/******************************************************************************
	 * PRIVILEGED CODE
	 *****************************************************************************/
	public static Vector<Map> mGold = new Vector<Map>();
	public static Vector<Map> mSilver = new Vector<Map>();
	public static Vector<Map> mBronze = new Vector<Map>();
	public static Vector<Map> mTin = new Vector<Map>();
	public static Vector<Map> mUnpublished = new Vector<Map>();
	public static int mCellCount = 0;
	
	// 0 = gold, 1 = silver, 2 = bronze, 3 = tin, 4 = unpublished
		public static int mHeaders[] = new int[5];
	
	
	private static ListView mList;
	private static MapAdapter mAdapter;
	private View mContentView;
	
	/******************************************************************************
	 * PUBLIC CODE
	 *****************************************************************************/
	
	public void close()
	{
		if (mGold != null)
			mGold.clear();
		mGold = null;
		
		if (mSilver != null)
			mSilver.clear();
		mSilver = null;
		
		if (mBronze != null)
			mBronze.clear();
		mBronze = null;
		
		if (mTin != null)
			mTin.clear();
		mTin = null;
		
		if (mUnpublished != null)
			mUnpublished.clear();
		mUnpublished = null;

		mHeaders = null;

		mContentView = null;
		mAdapter = null;
		mList = null;
		super.close();
	}
	
	public MyMapsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	// Refresh UI and reload data if asked for.
	public void reloadData()
	{
		// This only means that our data model has been cached, not the
		// adapter.
		hideLoadingView();
		
		// Nothing is refreshed until loadView has created the adapter. A cell count of zero swaps
		// the list for the "no maps" view.
		if (mAdapter != null)
		{
			if (mCellCount == 0)
			{
				findViewById(R.id.viewNoMaps).setVisibility(View.VISIBLE);
				mList.setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.viewNoMaps).setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	// This is a special function just for WebAPI; it parses the JSON result.
	public void APIResult(String result, int call_type)
	{

			// This is set before parsing, so the layout counts as having data even if the JSON
			// cannot be read.
			mHasData = true;
			// Clear the old data and decode the JSON.
			// The result is what was given by the WebAPI.

			try
			{
				// Reset and clear the data arrays.
				mCellCount = 0;
				for (int i = 0; i < 5; ++i)
					mHeaders[i] = -1;
				mGold.clear();
				mSilver.clear();
				mBronze.clear();
				mTin.clear();
				mUnpublished.clear();
				

							JSONObject o = new JSONObject(result);
							
								if (o.has("maps") && o.get("maps") != null)								{
									JSONArray maps = o.getJSONArray("maps");
									
									for (int i = 0; i < maps.length(); ++i)
									{
										JSONObject map = maps.getJSONObject(i);
										JSONObject props = map.getJSONObject("properties");
										
										// Used to parse the real data...
										Map m = new Map();
										m.mFavs = props.getInt("numFavorites");
										m.mLikes = props.getInt("numLikes");
										m.mName = props.getString("displayName");
										m.mThumbURL = map.getString("cfg");
										WebAPI.downloadThumbNail(m);
										
										// Determine if it's published or not.
										int isPublished = props.getInt("isPublished");
										// Any isPublished value other than 0 counts as published.
										// Unpublished maps go to their own list whatever their
										// tier.
										if (isPublished == 0)
											mUnpublished.add(m);
										
										// Published -- what type?
										else
										{
											int tier = props.getInt("tier");
											// Only tiers 1 to 4 are kept; a map with any other
											// tier is dropped.
											switch (tier)
											{
												case 1:
													mGold.add(m);
													break;
												case 2:
													mSilver.add(m);
													break;
												case 3:
													mBronze.add(m);
													break;
												case 4:
													mTin.add(m);
													break;
											}
										}
									}
									
									
									// Now that each tier is loaded, we need to know precisely 
									// how many cells we have.
									if (mGold.size() > 0)
									{
										mHeaders[0] = 0;
										mCellCount += mGold.size() + 1;
									}
									
									if (mSilver.size() > 0)
									{
										mHeaders[1] = mCellCount;
										mCellCount += mSilver.size() + 1;
									}
									
									if (mBronze.size() > 0)
									{
										mHeaders[2] = mCellCount;
										mCellCount += mBronze.size() + 1;
									}
									
									if (mTin.size() > 0)
									{
										mHeaders[3] = mCellCount;
										mCellCount += mTin.size() + 1;
									}
									
									if (mUnpublished.size() > 0)
									{
										mHeaders[4] = mCellCount;
										mCellCount += mUnpublished.size() + 1;
									}

								}
							} 
							catch (Exception e) { }
						
	}
	
	@Override
	protected void onVisibilityChanged (View changedView, int visibility)
	{

		if (!isInEditMode())
		{
			if (changedView == this && visibility == View.VISIBLE)
			{
				// Determine if we can connect or not, but only if we had no
				// data to begin with.
				if (FarCry3Activity.refreshFailed() && !mHasData)
				{
					APIFail();
				}
				
				// Reload data alert.
				else if (mHasData)
					reloadData();
			}
		}
	}
	
	public void refresh()
	{
		// Both flags are cleared before the request, so the layout counts as empty until APIResult
		// sets mHasData again.
		mHasData = mHasError = false;
		WebAPI.updateMaps();
	}
	
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		
		if (!isInEditMode())
		{
			super.initHeader(R.string.strMyMaps);
		}
	}
	
	public void loadView()
	{
		// Get the content
		mContentView = ((LayoutInflater)FarCry3Activity.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mymaps_content, null);
			
		// Set up the list and its adapter.
		mList = (ListView)mContentView.findViewById(R.id.listMaps);
		mAdapter = new MapAdapter(getContext(), R.layout.mapitem);
		mList.setAdapter(mAdapter);
		// A zero cache color hint keeps the list background transparent while scrolling.
		mList.setCacheColorHint(0);
		mList.setDivider(null);
		mList.setDividerHeight(0);
			
		// Insert the content view.
		ViewGroup insertPoint = (ViewGroup) this.findViewById(R.id.contentView);
		insertPoint.addView(mContentView);
	}
	
	public void destroyView()
	{
		// Drop the adapter and list, then clear the content view.
		mAdapter = null;
		mList = null;
		ViewGroup insertPoint = (ViewGroup) this.findViewById(R.id.contentView);
		FarCry3Activity.closeAllChildren(insertPoint);
		showLoadingView();
		System.gc();
		System.runFinalization();
	}
}
