/*
 * Shows a stats screen listing weapons ranked by kills and medals ranked by progress, for either
 * the local player or a chosen friend. loadWeapons and updateMedals parse JSON text into static
 * lists kept separately for own and friend data. The mCurrent references point at whichever set is
 * on show, and the getters read through them for the adapter, which is handed this layout.
 * loadView must run before updateMedals reaches its friend branch, since that branch styles the
 * tab buttons. The static lists outlive each instance until close nulls them, and the constructor
 * rebuilds them.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.StatsAdapter;
import com.calranor.farcry.outpost.data.Player;
import com.calranor.farcry.outpost.data.Weapon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsLayout extends FC3Layout implements View.OnClickListener
{
	private Button            mBtnMyStats;
	private Button            mBtnFriends;
	
	private View mContentView;
	
	private ListView mList;
	
	/**
	 * Orders weapons by kills, highest first: for 12 and 5 kills, 5-12 is -7, so 12 sorts first.
	 * Subtraction cannot overflow here, because loadWeapons only adds positive counts.
	 */
	class KillsComparator implements Comparator<TopWeapon>
	{
		@Override
		public int compare(TopWeapon arg0, TopWeapon arg1)
		{
			return (arg1.mKills-arg0.mKills);
		}
	}
	
	/**
	 * One medal with up to five levels. Every per-level array is fixed at five slots, indexed by
	 * level order.
	 */
	public class Medal
	{
		public int	   mCount;
		public String  mName;
		public String  mDescription;
		public int     mCurrentLevel;
		public float   mCurrentProgress;
		
		//0-1 for each level
		public float[]  mLvlProgress = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
		
		//required number for each level
		public int[]    mNumRequired = new int[5];
		
		public String[] mIconNames   = {"", "", "", "", ""};
		
		public String[] mNames       = { "", "", "", "", ""};
		
	}
	
	private class TopWeapon
	{
		int mKills;
		int mWeaponIndex;
	}
	
	/**
	 * Puts completed medals (progress at 1.0) first, then higher progress first. Equal progress
	 * returns 0, so sorting keeps the input order for ties. For progress values 0.3, 1.0 and 0.7,
	 * the sorted order is 1.0, 0.7, 0.3.
	 */
	class MedalComparator implements Comparator<Medal>
	{
		@Override
		public int compare(Medal o1, Medal o2)
		{
			int ret = 0;
			if (o1.mCurrentProgress != o2.mCurrentProgress)
			{
			  if (o1.mCurrentProgress >= 1.0f)
				ret = -1;
			  else if (o2.mCurrentProgress >= 1.0f)
				ret =  1;
			  else if (o2.mCurrentProgress > o1.mCurrentProgress)
				ret = 1;
			  else if (o2.mCurrentProgress < o1.mCurrentProgress)
				ret = -1;
		    }
			
			return ret;
		}
	}
	
	
	private StatsAdapter     mAdapter;
	
	private Player            mCurrentPlayer = null;
	
	/**
	 * The mCurrent lists alias either the own or the friend lists, so clearing a current list also
	 * clears the one it points at. Being static, all of these are shared by every instance.
	 */
	private static ArrayList<TopWeapon> mCurrentTopWeapons;
	private static ArrayList<TopWeapon> mTopWeapons        = new ArrayList<TopWeapon>();
	private static Vector<Medal>        mCurrentMedals;
	private static Vector<Medal>        mMedals            = new Vector<Medal>();
	
	private static ArrayList<TopWeapon> mFriendTopWeapons = new ArrayList<TopWeapon>();
	private static Vector<Medal>        mFriendMedals     = new Vector<Medal>();
	
	
	/**
	 * Recreates any static list that close set to null, then starts on the player's own data. The
	 * layout editor skips this.
	 */
	public StatsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		
		//setup old data if it exists
		if (!isInEditMode())
		{
			if (mTopWeapons == null)
				mTopWeapons = new ArrayList<TopWeapon>();
				
			if (mMedals == null)
				mMedals = new Vector<Medal>();
				
			if (mFriendTopWeapons == null)
				mFriendTopWeapons = new ArrayList<StatsLayout.TopWeapon>();
			
			if (mFriendMedals == null)
				mFriendMedals = new Vector<StatsLayout.Medal>();
				
			mCurrentPlayer = FarCry3Activity.mPlayer;
			mCurrentMedals = mMedals;
			mCurrentTopWeapons = mTopWeapons;
		}
		
	}
	
	/**
	 * Clears and nulls every list. Clearing the current lists first also empties whichever own or
	 * friend list they alias. After this, the getters report zero items until a new instance
	 * rebuilds the lists.
	 */
	@Override
	public void close()
	{
		if (mCurrentTopWeapons != null)
		  mCurrentTopWeapons.clear();
		mCurrentTopWeapons = null;
		
		if (mTopWeapons != null)
		  mTopWeapons.clear();
		mTopWeapons = null;
		
		if (mCurrentMedals != null)
		  mCurrentMedals.clear();
		mCurrentMedals = null;
		
		if (mMedals != null)
		  mMedals.clear();
		mMedals = null;
		
		if (mFriendTopWeapons != null)
		  mFriendTopWeapons.clear();
		mFriendTopWeapons = null;
		
		if (mFriendMedals != null)
		  mFriendMedals.clear();
		mFriendMedals = null;
		
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		if (!isInEditMode())
		{
			initHeader(R.string.strStats);
		}
	}
	
	public int getWeaponCount()
	{
		return (mCurrentTopWeapons != null) ? mCurrentTopWeapons.size() : 0;
	}
	
	public Player getCurrentPlayer()
	{
	  return mCurrentPlayer;	
	}
	
	/**
	 * Refreshes the list only once loadView has created the adapter. The loading view is hidden
	 * either way.
	 */
	@Override
	public void reloadData()
	{
		if (!isInEditMode())
		{
			if (mAdapter != null)
		      {
		    	if (mAdapter != null)
		    	  mAdapter.notifyDataSetChanged();
		      }
		}
		hideLoadingView();
	}
	
	/**
	 * Expects an object under "weapon" whose keys are numeric weapon ids. Weapon.getName takes the
	 * id minus one, while the stored index keeps the raw key. The show value picks the own or
	 * friend set before the list is cleared and refilled.
	 */
	public void loadWeapons(String data, int show)
	{
		try
		{
		  JSONObject weapons = new JSONObject(data).getJSONObject("weapon");
		  JSONArray keys = weapons.names();
		  
		  if (show == WebAPI.FRIEND_STATS)
		  {
		    mCurrentPlayer = FarCry3Activity.mFriend;
		    mCurrentTopWeapons = mFriendTopWeapons;
		    mCurrentMedals = mFriendMedals;
		  }
		  else
		  {
			mCurrentPlayer = FarCry3Activity.mPlayer;
			mCurrentTopWeapons = mTopWeapons;
			mCurrentMedals = mMedals;
		  }
		  
		  //ensure its cleared
		  mCurrentTopWeapons.clear();
		  
		  // Keeps an entry only if it is an object, its weapon has a non-empty name and its kill
		  // count is above zero. For example, {"3":{"weapon_kill":7},"5":{"weapon_kill":0}} yields
		  // one entry, index 3 with 7 kills, provided Weapon.getName(2) is non-empty.
		  for (int i = 0; i < keys.length(); i++)
		  {
			Object o = weapons.get(keys.getString(i));
			
			if ( o instanceof JSONObject )
			{
				JSONObject subWeapon = (JSONObject)o; 
				
				int idx = Integer.parseInt(keys.getString(i));
				
				if (Weapon.getName(idx-1) != null && Weapon.getName(idx-1).length() > 0)
				{
				  int k = subWeapon.getInt("weapon_kill");
					
				  if (k > 0)
				  {
		            TopWeapon w = new TopWeapon();
		            w.mKills = k;
		            w.mWeaponIndex = idx;
		            mCurrentTopWeapons.add(w);
				  }
				}
			}
		  }
		  
		  //sort by kills, highest first
		  Collections.sort(mCurrentTopWeapons, new KillsComparator());
		  
		  if (mAdapter != null)
	        mAdapter.notifyDataSetChanged();
		  
		}
		catch (Exception e)
		{
		  // Parse errors end the loop here. Entries added before the error stay in the list,
		  // unsorted.
		  DebugLog.exception(e);
		}
	}
	
	/**
	 * Fills whichever medal list the current reference points at. The show argument only affects
	 * tab styling below, not which list is filled.
	 */
	public void updateMedals(String data, int show)
	{
		try
		{
		  mCurrentMedals.clear();
		  
		  JSONObject parentObj = new JSONObject(data);
		  JSONArray medals = parentObj.getJSONArray("medals");
		  
		  for (int i = 0; i < medals.length(); i++)
		  {
			JSONObject mj = medals.getJSONObject(i);  
		    	
			Medal  medal = new Medal();
			
			if (!mj.isNull("num"))
			  medal.mCount  = mj.getInt("num");
			
			medal.mDescription = mj.getString("desc");
			
			JSONArray levels  = mj.getJSONArray("levels");
			
			// Each medal has five slots, so a sixth level overruns the arrays. The exception is
			// caught below, and medals added earlier stay.
			for (int k = 0; k < levels.length(); k++)
			{
			  JSONObject level = levels.getJSONObject(k);
			  
			  medal.mIconNames[k]    = level.getString("icon");
			  medal.mLvlProgress[k]  = (float)level.getDouble("percent");  
			  medal.mNumRequired[k]  = level.getInt("numRequired");
			  medal.mNames[k]        = level.getString("oasis");
			}
			
			// Counts the leading levels that are fully complete. For percents 1, 1, 0.4, 0, 0 this
			// gives k=2, so the medal counts as complete and takes the level-two name. If all five
			// are complete, k=5 and the fifth name is used.
			int k = 0;
			
			for (k = 0; k < 5; k++)
			{
			  if (medal.mLvlProgress[k] < 1.0f)
			    break;
			}
			
			if (k > 0)
			{
			  medal.mCurrentProgress = 1.0f;
			  medal.mName = medal.mNames[k-1];
			}
			else
			{
			  // No level is complete, so k is 0 and the first level's fraction becomes the
			  // progress. The medal's own name is shown.
			  medal.mCurrentProgress = medal.mLvlProgress[k];
			  medal.mName    = mj.getString("name");
			}
			
			mCurrentMedals.add(medal);
			
			DebugLog.log("Medal: " + medal.mName + " " +  medal.mDescription  + " " + medal.mIconNames[4]);
		  }
		  
		  Collections.sort(mCurrentMedals, new MedalComparator());
		  
		  // On the first load after refresh, marks data present and resets the view to the
		  // player's own stats. It reloads only while the layout is visible; onVisibilityChanged
		  // reloads later otherwise.
		  if (!mHasData)
		  {
		    mHasData = true;
		    
			mCurrentPlayer = FarCry3Activity.mPlayer;
			mCurrentTopWeapons = mTopWeapons;
			mCurrentMedals = mMedals;
			
		    if (mVisibility == View.VISIBLE)
		      reloadData();
		  }
		  else 
		  {
		    // For friend medals, switches the tab styling to the friends tab. If loadView has not
		    // yet run, the buttons are null and the exception is logged.
		    if (show == WebAPI.GET_FRIEND_MEDALS)
		    {
		      mBtnFriends.setBackgroundResource(R.drawable.tab_right_pressed);
		      mBtnFriends.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
		      mBtnMyStats.setBackgroundResource(R.drawable.tab_left_normal);
		      mBtnMyStats.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_cyan));
			  reloadData();
		    }
		  }
		}
		catch (Exception e)
		{
		  DebugLog.exception(e);
		}
	}
	
	/**
	 * On becoming visible, shows the failure state if the last refresh failed and nothing has
	 * loaded yet. Otherwise it redraws any data already held.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) 
	{
		if (!isInEditMode())
		{
			mVisibility = visibility;
		
			if (changedView == this && visibility == View.VISIBLE)
			{
			  if (FarCry3Activity.refreshFailed() && !mHasData)
			    APIFail();
			  else 
			  {
				if (mHasData)
				    reloadData();
			  }
			}
		}
	}
	
	/**
	 * Returns -1 when the lists are gone or the position is past the end.
	 */
	public int getWeaponIndex(int item)
	{
	  return ((mCurrentTopWeapons != null) && (mCurrentTopWeapons.size() > item)) ? mCurrentTopWeapons.get(item).mWeaponIndex : -1;	
	}
	
	public int getWeaponKills(int item)
	{
	  return ((mCurrentTopWeapons != null) && (mCurrentTopWeapons.size() > item)) ? mCurrentTopWeapons.get(item).mKills : -1;
	}
	
	public int getMedalCount()
	{
		return (mCurrentMedals != null ? mCurrentMedals.size() : 0);
	}
	
	public Medal getMedal(int medal)
	{
	  return (((mCurrentMedals != null) && (mCurrentMedals.size() > medal)) ? mCurrentMedals.get(medal) : null);	
	}

	/**
	 * The view is built fresh each time. The own-stats tab starts selected, and the current
	 * references are reset to own data so the list matches the tab.
	 */
	@Override
	public void loadView()
	{
		//ensure we have correct language loaded before creating the view
        FarCry3Activity.mThis.updateLanguage();
		
		LayoutInflater inflater = (LayoutInflater)FarCry3Activity.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		mContentView  = inflater.inflate(R.layout.stats_content, null);	
		
        mBtnMyStats = (Button)mContentView.findViewById(R.id.btnMyStats);
        mBtnFriends = (Button)mContentView.findViewById(R.id.btnFriends);
        mList       = (ListView)mContentView.findViewById(R.id.statsList);
        
        
        mAdapter = new StatsAdapter(getContext(), R.layout.loadoutsitem, this);
	    	
	    mList.setAdapter(mAdapter);	
	    mAdapter.notifyDataSetChanged();
	    mList.setCacheColorHint(0);
	    mList.setDivider(null);
	    mList.setDividerHeight(0);
	    
		FarCry3Activity.setGothic(mBtnFriends);
        FarCry3Activity.setGothic(mBtnMyStats);

        mBtnFriends.setBackgroundResource(R.drawable.tab_right_normal);
        mBtnFriends.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_cyan));
        mBtnMyStats.setBackgroundResource(R.drawable.tab_left_pressed);
        mBtnMyStats.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
        
        mBtnMyStats.setOnClickListener(this);
        mBtnFriends.setOnClickListener(this);
        
        mBtnMyStats.setSoundEffectsEnabled(false);
        mBtnFriends.setSoundEffectsEnabled(false);
        
        
	    mCurrentPlayer = FarCry3Activity.mPlayer;
	    mCurrentTopWeapons = mTopWeapons;
	    mCurrentMedals = mMedals;
	    
	    ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
        insertPoint.addView(mContentView);
	}

	/**
	 * Only friend medals are cleared here, so own medals and weapons survive until the view is
	 * loaded again. The loading view stays up until reloadData hides it.
	 */
	@Override
	public void destroyView() 
	{
		if (mBtnMyStats != null)
		{
		  mBtnMyStats.setOnFocusChangeListener(null);
		  mBtnFriends.setOnFocusChangeListener(null);
		}
		
		mBtnMyStats = null;
		mBtnFriends = null;

		mFriendMedals.clear();
		
		mContentView = null;
		
	    ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
		  
		FarCry3Activity.closeAllChildren(insertPoint);  
		
		showLoadingView();
		
		System.gc();
		System.runFinalization();
	}
	
	/**
	 * Clearing mHasData makes the next updateMedals take its first-load branch, which resets to
	 * own stats.
	 */
	@Override
	public void refresh()
	{
		mHasData = false;
		mHasError = false;
		WebAPI.updatePlayer();
		WebAPI.updateMedals();
	}

	@Override
	public void onClick(View v)
	{
		// The friends tab only opens a selection dialog here. Its styling changes later, when
		// updateMedals gets the friend medal request value.
		if (v == mBtnFriends)
		{
		  // 8 is the friends dialog
		  FarCry3Activity.showFC3Dialog(Constants.DLG_SELECT_FRIEND_STATS);
		}
		else if (v == mBtnMyStats)
		{
		  mBtnFriends.setBackgroundResource(R.drawable.tab_right_normal);
		  mBtnFriends.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_cyan));
		  mBtnMyStats.setBackgroundResource(R.drawable.tab_left_pressed);
		  mBtnMyStats.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
		    
		  // Points back at own data without refetching, so whatever own lists are cached are
		  // shown.
		  mCurrentPlayer = FarCry3Activity.mPlayer;
	      mCurrentTopWeapons = mTopWeapons;
	      mCurrentMedals = mMedals;
		  reloadData();
		}
		
	}


}
