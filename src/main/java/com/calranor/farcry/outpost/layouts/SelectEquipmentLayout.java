/*
 * Lets the user fill the two equipment slots of the loadout held by FarCry3Activity. Three tab
 * buttons choose which asset category the EquipmentAdapter list shows. Tapping a list row places
 * that item into a slot by category and vacancy. When both slots hold other categories, the tap
 * arms a pending choice (mSelectSlot, mSkillIndex) that the next tap on a slot button completes.
 * onClick clears that pending choice on every click, so pressing any other button cancels it.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.EquipmentAdapter;
import com.calranor.farcry.outpost.data.Assets;
import com.calranor.farcry.outpost.data.Loadout;

public class SelectEquipmentLayout extends FC3Layout implements View.OnClickListener, AdapterView.OnItemClickListener{	   
    
	private ListView mListLayouts;
	private EquipmentAdapter mAdapter;
	private ImageButton mImgBtnSlot1;
	private ImageButton mImgBtnSlot2;
	private Button mBtnSave;
	/**
	 * Asset id waiting to be placed once the user taps a slot; it is read only while mSelectSlot
	 * is true.
	 */
	private int mSkillIndex;
	/**
	 * True from a list tap that found both slots occupied until the next click that onClick
	 * handles.
	 */
	private boolean mSelectSlot;
	private ImageButton mBtnAssetCat0=null;
	private ImageButton mBtnAssetCat1=null;
	private ImageButton mBtnAssetCat2=null;
	    
    public SelectEquipmentLayout(Context context, AttributeSet attrs) {
    	super(context,attrs);          
    }
    
    @Override
    protected void onFinishInflate(){
        // In the layout editor preview this returns before any view lookup or activity call.
        if (isInEditMode()) return;
    	mBtnAssetCat0 = (ImageButton)findViewById(R.id.btnAsset0); 
    	mBtnAssetCat1 = (ImageButton)findViewById(R.id.btnAsset1);        
    	mBtnAssetCat2 = (ImageButton)findViewById(R.id.btnAsset2);
    	mImgBtnSlot1 = (ImageButton)findViewById(R.id.imgBtnSlot1);
    	mImgBtnSlot2 = (ImageButton)findViewById(R.id.imgBtnSlot2);
    	mBtnSave = (Button)findViewById(R.id.btnSave);
    	mBtnSave.setOnClickListener(this);
    	mBtnAssetCat0.setOnClickListener(this);
    	mBtnAssetCat1.setOnClickListener(this);
    	mBtnAssetCat2.setOnClickListener(this);
    	mImgBtnSlot1.setOnClickListener(this);
    	mImgBtnSlot2.setOnClickListener(this);
    	mBtnSave.setSoundEffectsEnabled(false);
    	mBtnAssetCat0.setSoundEffectsEnabled(false);
    	mBtnAssetCat1.setSoundEffectsEnabled(false);
    	mBtnAssetCat2.setSoundEffectsEnabled(false);
    	mImgBtnSlot1.setSoundEffectsEnabled(false);
    	mImgBtnSlot2.setSoundEffectsEnabled(false);                
        
        // The adapter is created only once and receives this layout as its third argument.
        if(mListLayouts == null)
        {
        	mListLayouts = (ListView)findViewById(R.id.listAssets);
			mAdapter = new EquipmentAdapter(getContext(),R.layout.loadoutsitem,this);
	    	mListLayouts.setAdapter(mAdapter);
	    	mListLayouts.setOnItemClickListener(this);	    	
        }
    	FarCry3Activity.setGothic(mBtnSave);
        initHeader(R.string.strEquipment);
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
				  Loadout o = FarCry3Activity.getOrigLoadout();
				  // Back leaves at once only when both slots still match the original loadout. Any
				  // change asks first whether to cancel the edit.
				  if (l.getEquipment(0) == o.getEquipment(0) && l.getEquipment(1) == o.getEquipment(1))
				  {				  
					  FarCry3Activity.mThis.onBackPressed();
				  }
				  else
				  {
					  FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
				  }
			 }
    	});    
    }
    
    
    @Override 
    protected void onVisibilityChanged(View changedView, int visibility) {    	
    	if (isInEditMode()) return;
    	// Each time this layout itself becomes visible, the first tab is reselected and both slot
    	// icons are reloaded from the loadout. Visibility changes reported for an ancestor
    	// (changedView != this) are ignored.
    	if (changedView == this && visibility == View.VISIBLE)
    	{
			onClick(mBtnAssetCat0);			
			Loadout l = FarCry3Activity.getLoadout();			
			if (l != null)
			{			
				if (mImgBtnSlot1 != null) mImgBtnSlot1.setImageBitmap(l.getEquipmentIcon(0));				
				if (mImgBtnSlot2 != null) mImgBtnSlot2.setImageBitmap(l.getEquipmentIcon(1));				
			}
    	}	    	
    } 
            
	/**
	 * Every click first resets both slot frames and hides the select-slot prompt, so a highlight
	 * left by onItemClick is gone after the next click.
	 */
	public void onClick(View v) {
		mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
    	mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
    	View item = findViewById(R.id.txtSelectSlot);
    	item.setVisibility(View.INVISIBLE);
		if(v==mBtnAssetCat0)
		{
			mBtnAssetCat0.setBackgroundResource(R.drawable.tab_selected);
			mBtnAssetCat1.setBackgroundResource(R.drawable.transparent);
			mBtnAssetCat2.setBackgroundResource(R.drawable.transparent);
			mAdapter.setCategory(0);
		}
		else if (v==mBtnAssetCat1)
		{
			mBtnAssetCat1.setBackgroundResource(R.drawable.tab_selected);
			mBtnAssetCat0.setBackgroundResource(R.drawable.transparent);
			mBtnAssetCat2.setBackgroundResource(R.drawable.transparent);
			mAdapter.setCategory(1);
		}
		else if(v==mBtnAssetCat2)
		{
			mBtnAssetCat2.setBackgroundResource(R.drawable.tab_selected);
			mBtnAssetCat0.setBackgroundResource(R.drawable.transparent);
			mBtnAssetCat1.setBackgroundResource(R.drawable.transparent);
			mAdapter.setCategory(2);
		}
		else if (v == mBtnSave)
		{
			WebAPI.saveLoadout(FarCry3Activity.getLoadout());		
		}		
		else if(v == mImgBtnSlot1)
		{
			// Completes a pending choice from onItemClick: the remembered asset overwrites this
			// slot whatever it held.
			if (mSelectSlot)
			{
				FarCry3Activity.getLoadout().setEquipment(0, mSkillIndex);
				mImgBtnSlot1.setImageBitmap(FarCry3Activity.getLoadout().getEquipmentIcon(0));
				flashSlot(0);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				// With no pending choice, tapping a slot jumps to the tab of the item it holds.
				// Categories 1, 2 and 3 map to tabs 0, 1 and 2, and any other value leaves the tab
				// unchanged.
				int cat = Assets.getAssetCategory(FarCry3Activity.getLoadout().getEquipment(0));
				switch(cat)
				{
					case 1 : onClick(mBtnAssetCat0); break;
					case 2 : onClick(mBtnAssetCat1); break;
					case 3 : onClick(mBtnAssetCat2); break;
				}
			}
		}
		else if (v==mImgBtnSlot2)
		{
			{
				if (mSelectSlot)
				{
					FarCry3Activity.getLoadout().setEquipment(1, mSkillIndex);
					mImgBtnSlot2.setImageBitmap(FarCry3Activity.getLoadout().getEquipmentIcon(1));
					flashSlot(1);
					mAdapter.notifyDataSetChanged();
				}			
				else
				{				
					int cat = Assets.getAssetCategory(FarCry3Activity.getLoadout().getEquipment(1));
					switch(cat)
					{
						case 1 : onClick(mBtnAssetCat0); break;
						case 2 : onClick(mBtnAssetCat1); break;
						case 3 : onClick(mBtnAssetCat2); break;
					}
				}
			}
		}
		// Clears the pending choice after any click, including the recursive tab clicks above and
		// Save.
		mSelectSlot = false;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{	
		// Only rows of view type 0 respond; taps on other rows change nothing.
		if (mAdapter.getItemViewType(position) == 0)
		{
			int att = (int) mAdapter.getItemId(position);
			
			ImageButton btn = mImgBtnSlot1;
			btn.setBackgroundResource(R.drawable.slotbig);
			btn = mImgBtnSlot2;		 
			btn.setBackgroundResource(R.drawable.slotbig);
			
			View item = findViewById(R.id.txtSelectSlot);
	    	item.setVisibility(View.INVISIBLE);
	    	mSelectSlot = false;
	    	Loadout l = FarCry3Activity.getLoadout();
	    	int slot1 = l.getEquipment(0);    	
	    	int slot2 = l.getEquipment(1);    	
	    	// Placement rules are tried in order: replace the slot whose item shares this
	    	// category, else fill an empty slot (id below zero), else put a big item in slot 0,
	    	// else ask which slot to replace. Example: slot 0 holds a category-1 item and slot 1 a
	    	// category-2 item. Tapping a different category-1 item replaces slot 0 only, while a
	    	// non-big category-3 item shows the prompt.
	    	int cat = Assets.getAssetCategory(att);
	    		    	
	    	if(cat == Assets.getAssetCategory(slot1))
	    	{	    		
	    		// Tapping the item already in the slot neither rewrites it nor flashes it.
	    		if (l.getEquipment(0) != att)
	    		{
	    			l.setEquipment(0, att);
	    			flashSlot(0);
	    		}
	    	}
	    	else if(cat == Assets.getAssetCategory(slot2))
	    	{
	    		if (l.getEquipment(1) != att)
	    		{
	    			l.setEquipment(1, att);
	    			flashSlot(1);
	    		}
	    	}
	    	else if(slot1 < 0)
	    	{
	    		l.setEquipment(0, att);
	    		flashSlot(0);
	    	}
	    	else if(slot2 < 0)
	    	{
	    		l.setEquipment(1, att);
	    		flashSlot(1);
	    	}		    	    	       	
	    	else if(Assets.isBig(att))
	    	{
	    		l.setEquipment(0, att);
	    		flashSlot(0);
	    		flashSlot(1);
	    	}	    				
	    	else
	    	{
	    		// Both slots taken: let the user pick which slot to replace
				btn = mImgBtnSlot1;
				btn.setBackgroundResource(R.drawable.slotbig_selected);
				btn = mImgBtnSlot2;		 
				btn.setBackgroundResource(R.drawable.slotbig_selected);
				mSkillIndex = att;
				item = findViewById(R.id.txtSelectSlot);
		    	item.setVisibility(View.VISIBLE);	   
		    	mSelectSlot = true;
	    	}		    	
	    	// Icons are refreshed on every path, including the prompt path where the loadout is
	    	// unchanged.
	    	mImgBtnSlot1.setImageBitmap(l.getEquipmentIcon(0));
	    	mImgBtnSlot2.setImageBitmap(l.getEquipmentIcon(1));	    		    		            
			mAdapter.notifyDataSetInvalidated();
		}			
	}	
	
	/**
	 * Empties the slot holding asset id. A big asset clears both slots. Otherwise slot 0 is
	 * checked before slot 1 and only the first match is cleared, and an id in neither slot changes
	 * nothing. Cleared slots get -1, which onItemClick treats as empty.
	 */
	public void clearEquipment(int id)
	{
    	Loadout l = FarCry3Activity.getLoadout();
    	if (Assets.isBig(id)) 
    	{
    		l.setEquipment(0, -1);
    		l.setEquipment(1, -1);
	    	mImgBtnSlot1.setImageBitmap(null);
	    	mImgBtnSlot2.setImageBitmap(null);
	    	flashSlot(0);
	    	flashSlot(1);    		
    	}
    	else
    	{
	    	if (l.getEquipment(0) == id)
	    	{	   
	    		l.setEquipment(0, -1);
	    		mImgBtnSlot1.setImageBitmap(null);
	    		mAdapter.notifyDataSetChanged();
	    		flashSlot(0);
	    	}
	    	else if(l.getEquipment(1) == id)
	    	{
	    		FarCry3Activity.getLoadout().setEquipment(1,-1);
	    		mImgBtnSlot2.setImageBitmap(null);
	    		mAdapter.notifyDataSetChanged();
	    		flashSlot(1);
	    	}
    	}
	}    
    
    /**
     * Nothing to build here; all child views are wired in onFinishInflate.
     */
    public void loadView() {
    }
    
    public void destroyView() {
    }
    
    /**
     * Shows the glow frame on one slot. 100 ms later both frames return to plain, whichever slot
     * glowed. The no-argument Handler binds to the calling thread's looper, so this needs a thread
     * with one, such as the UI thread these callbacks run on.
     */
    private void flashSlot(int slot)
    {
    	ImageButton imgBtn;
    	if (slot == 0) {imgBtn = mImgBtnSlot1;}
    	else {imgBtn = mImgBtnSlot2;}
		imgBtn.setBackgroundResource(R.drawable.slotbig_glow);
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            	mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
		    	mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
            }
        }, 100);
    }
}
