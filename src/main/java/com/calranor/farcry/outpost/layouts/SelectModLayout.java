/*
 * Lets the user choose the mod on the loadout's primary weapon and previews its effect on five
 * stat bars. loadView inflates the content into the contentView container and destroyView tears it
 * down. refresh and setMod use the list, adapter and bars that loadView creates, so loadView must
 * run before the layout is shown. Each time the layout becomes visible, refresh rebuilds the
 * weapon's sorted mod list and reselects the loadout's mod. List taps go through setMod, which
 * writes the loadout and redraws the bars.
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

import com.calranor.farcry.outpost.ComparisonBar;
import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.ModAdapter;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.UnlockParser;
import com.calranor.farcry.outpost.data.Weapon;

public class SelectModLayout extends FC3Layout implements AdapterView.OnItemClickListener, View.OnClickListener{	   
    
	private ListView mListLayouts;
	private ModAdapter mAdapter;
	private Button mBtnSave;
	private ComparisonBar mRangeBar;
	private ComparisonBar mDamageBar;
	private ComparisonBar mAccuracyBar;
	private ComparisonBar mSpeedBar;
	private ComparisonBar mMobilityBar;    
	private View mContentView;	

	public SelectModLayout(Context context, AttributeSet attrs) {
    	super(context,attrs);          
    }     
    
    @Override
    protected void onFinishInflate() {
    	// Only the header is set up here; the content waits for loadView.
    	if (isInEditMode()) return;

    	initHeader(R.string.strMod);
    }
    
    @Override
    public void initHeader(String name)
    {
    	TextView tv = (TextView)findViewById(R.id.screenName);
        tv.setText(name);
        FarCry3Activity.setGothic(tv);  
   	 	findViewById(R.id.btnBack).setSoundEffectsEnabled(false);
    	findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
    		 public void onClick(View arg0) {  			 
				  Loadout l = FarCry3Activity.getLoadout();
				  // Back leaves at once only if the primary mod matches the original loadout.
				  // Otherwise it asks first whether to cancel the edit.
				  if (l.getPrimaryMod() != FarCry3Activity.getOrigLoadout().getPrimaryMod())
				  {
					  FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
				  }
				  else
				  {
					  FarCry3Activity.mThis.onBackPressed();
				  }
			 }
    	});    	
    }
    
    public void refresh(){    	
    	Loadout l = FarCry3Activity.getLoadout();    		
    	int weaponIdx = l.getPrimaryId();
    	
    	// mSortedMods holds positions in the weapon's mMods list, not mod ids, and the loadout's
    	// primary mod is compared with those positions.
    	Weapon.mWeapons.get(weaponIdx).mSortedMods.removeAllElements();    	
    	
    	// Unlocked mods first, then locked ones
    	for (int i = 0; i < Weapon.mWeapons.get(weaponIdx).mMods.size(); i++)
    	{
    		int id = Weapon.mWeapons.get(weaponIdx).mMods.get(i);
    		int level = Mods.mMods.get(id).mLevel;    			
    		// A mod with a negative level is added in neither pass, so it is not listed.
    		if (level > 0) Weapon.mWeapons.get(weaponIdx).mSortedMods.add(i);
    	}
    	
    	for (int i = 0; i < Weapon.mWeapons.get(weaponIdx).mMods.size(); i++)
    	{
    		int id = Weapon.mWeapons.get(weaponIdx).mMods.get(i);
    		int level = Mods.mMods.get(id).mLevel;
    		if (level == 0) Weapon.mWeapons.get(weaponIdx).mSortedMods.add(i);    			
    	}

    	int modIndex;
    	// Finds the list row of the current mod. Example: with sorted list [3, 0, 1] and primary
    	// mod 0, the loop stops at 1, which becomes row 2 after the shift below. A primary mod of
    	// -1, or one not in the list, runs to the end and becomes row 0.
    	for (modIndex = 0; modIndex < Weapon.mWeapons.get(weaponIdx).mSortedMods.size(); modIndex++)
    	{    		
    		if (Weapon.mWeapons.get(weaponIdx).mSortedMods.get(modIndex) == l.getPrimaryMod())
    		{
    			break;
    		}
    		
    	}
    	
    	// List position 0 is "no mod", so shift by one
    	if(modIndex == Weapon.mWeapons.get(weaponIdx).mSortedMods.size() ) modIndex = -1;    	
    	modIndex++;    	
    	// Old values are the bare weapon stats, so each bar compares the weapon with and without
    	// the mod.
    	mRangeBar.setOldValue(Weapon.getStat(weaponIdx,Weapon.RANGE));
    	mDamageBar.setOldValue(Weapon.getStat(weaponIdx,Weapon.DAMAGE));
    	mAccuracyBar.setOldValue(Weapon.getStat(weaponIdx,Weapon.ACCURACY));
    	mSpeedBar.setOldValue(Weapon.getStat(weaponIdx,Weapon.SPEED));
    	mMobilityBar.setOldValue(Weapon.getStat(weaponIdx,Weapon.MOBILITY));
    	// setMod also writes the loadout, so a mod that was not found above is replaced by -1
    	// here.
    	setMod(modIndex);
    	mAdapter.notifyDataSetChanged();
    }
    
    @Override 
    protected void onVisibilityChanged(View changedView, int visibility) {    	
    	if (isInEditMode()) return;
    	if (changedView == this && visibility == View.VISIBLE)
    	{
    		refresh();
    	}	    	
    } 
	    
    /**
     * Takes a list row, where row 0 means no mod and row n means mSortedMods entry n-1, which is
     * then stored as the mod. Each bar shows the base stat plus the mod's fractional stat times
     * 100, truncated toward zero. Example: base 40 with a mod stat of 0.157 gives 40 + 15 = 55,
     * and a stat of -0.057 adds -5.
     */
    private void setMod(int position){
    	Loadout l = FarCry3Activity.getLoadout();
    	int weaponIdx = l.getPrimaryId();
    	
    	if (position > 0)
    	{
    		int intValue = Weapon.mWeapons.get(weaponIdx).mSortedMods.get(position - 1); 
    		l.setPrimaryMod(intValue);
    		UnlockParser.ModStruct m = Mods.get(weaponIdx, intValue);

			mRangeBar.setProgress(Weapon.getStat(weaponIdx,Weapon.RANGE) + (int)(m.mStats[Weapon.RANGE] * 100));
			mDamageBar.setProgress(Weapon.getStat(weaponIdx,Weapon.DAMAGE) + (int)(m.mStats[Weapon.DAMAGE] * 100));
			mAccuracyBar.setProgress(Weapon.getStat(weaponIdx,Weapon.ACCURACY) + (int)(m.mStats[Weapon.ACCURACY] * 100));
			mSpeedBar.setProgress(Weapon.getStat(weaponIdx,Weapon.SPEED) + (int)(m.mStats[Weapon.SPEED] * 100));
			mMobilityBar.setProgress(Weapon.getStat(weaponIdx,Weapon.MOBILITY) + (int)(m.mStats[Weapon.MOBILITY] * 100));    			
    	}
    	else
    	{
    		l.setPrimaryMod(-1);
			mRangeBar.setProgress(Weapon.getStat(weaponIdx,Weapon.RANGE));
			mDamageBar.setProgress(Weapon.getStat(weaponIdx,Weapon.DAMAGE));
			mAccuracyBar.setProgress(Weapon.getStat(weaponIdx,Weapon.ACCURACY));
			mSpeedBar.setProgress(Weapon.getStat(weaponIdx,Weapon.SPEED));
			mMobilityBar.setProgress(Weapon.getStat(weaponIdx,Weapon.MOBILITY));
    	}
    	mListLayouts.invalidateViews();    		
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Loadout l = FarCry3Activity.getLoadout();
    	int weaponIdx = l.getPrimaryId();
		// Row 0 always applies. Other rows apply only when their mod's level is above zero, so
		// taps on locked mods are ignored.
		if (position == 0) setMod(position);
		else
		{
			UnlockParser.ModStruct m = Mods.get(weaponIdx,Weapon.mWeapons.get(weaponIdx).mSortedMods.get(position - 1));
			if (m.mLevel > 0) setMod(position);
		}		                
	}
	
	/**
	 * Save is the only view registered with this listener, so every call sends the loadout.
	 */
	public void onClick(View arg0) {			
		WebAPI.saveLoadout(FarCry3Activity.getLoadout());			
	}

	@Override
	public void loadView() {
		// Builds the content only once; destroyView nulls mContentView so that the next call
		// rebuilds it.
		if(mContentView == null)
        {	
			LayoutInflater inflater = (LayoutInflater) FarCry3Activity.mThis.getApplicationContext()
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContentView = inflater.inflate(R.layout.mod_content, null);	        
	        
	        if(mListLayouts == null)
	        {	        	
	        	mListLayouts = (ListView)mContentView.findViewById(R.id.listAssets);
				mAdapter = new ModAdapter(getContext(),R.layout.loadoutsitem);
		    	mListLayouts.setAdapter(mAdapter);
		    	mListLayouts.setOnItemClickListener(this);		    		    	
	        }
	        mRangeBar = (ComparisonBar)mContentView.findViewById(R.id.barRange);
	        mDamageBar = (ComparisonBar)mContentView.findViewById(R.id.barDamage);
	        mAccuracyBar = (ComparisonBar)mContentView.findViewById(R.id.barAccuracy);
	        mSpeedBar = (ComparisonBar)mContentView.findViewById(R.id.barSpeed);
	        mMobilityBar = (ComparisonBar)mContentView.findViewById(R.id.barMobility);		        
	        mBtnSave = (Button)mContentView.findViewById(R.id.btnSave);
	        
	        mRangeBar.setBitmap(R.drawable.statbar0);
			mDamageBar.setBitmap(R.drawable.statbar2);
			mAccuracyBar.setBitmap(R.drawable.statbar0);
			mSpeedBar.setBitmap(R.drawable.statbar4);
			mMobilityBar.setBitmap(R.drawable.statbar2);
	    	FarCry3Activity.setGothic(mBtnSave);	  
	    	mBtnSave.setOnClickListener(this); 	    
	    	mBtnSave.setSoundEffectsEnabled(false);
	    	
	    	ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
	    	insertPoint.addView(mContentView);
        }
	}

	@Override
	public void destroyView() {
		// Removes the inflated content and drops every reference to it. refresh and setMod need
		// loadView to run again before they are used.
		ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
		FarCry3Activity.closeAllChildren(insertPoint);
		mContentView = null;
		mListLayouts = null;
		mAdapter = null;
		mRangeBar = null;
		mDamageBar = null;
		mAccuracyBar = null;
		mSpeedBar = null;
		mMobilityBar = null;
		mBtnSave = null;		
		// Then asks the runtime to collect and finalize the released views.
		System.gc();
		System.runFinalization();
	}
}
