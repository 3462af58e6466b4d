/*
 * A screen for picking weapon attachments for the current loadout. It lists attachments by
 * category tab and shows them in one slot for the secondary weapon or two slots for the primary
 * weapon. init must run after inflation: it sets the weapon type, fills the slots from the shared
 * loadout and selects the first tab. selectAttachment fills a slot with the chosen attachment, or
 * when both slots are full, waits for the user to tap a slot. deleteAttachment clears a slot. Both
 * work on the loadout held by FarCry3Activity, which the back button compares with the original
 * loadout.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.AttachmentAdapter;
import com.calranor.farcry.outpost.data.Attachments;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.UnlockParser;
import com.calranor.farcry.outpost.data.Weapon;

public class SelectAttachmentLayout extends FC3Layout implements View.OnClickListener
{
	//Main layout
	private ListView 		mListLayouts; 
	
	//Adapter
	private AttachmentAdapter mAdapter = null;
	
	//Tabs
	private ImageButton mImgTab1;
	private ImageButton mImgTab2;
	private ImageButton mImgTab3;
	private ImageButton mImgTab4;
	private Button mBtnSave;

	//Slots
	private ImageButton mImgBtnSlot1;
	private ImageButton mImgBtnSlot2;
	 
	//the current weapon type
	private int mWeaponType;
	
	/**
	 * Position of the chosen attachment within the weapon's attachment list, not the attachment
	 * id; -1 when the id is not in that list. A slot click applies it while mSelectSlot is true.
	 */
	private int mAttachmentIndex;
	
	/**
	 * True only while both primary slots are full and a selected attachment waits for the user to
	 * pick the slot it replaces.
	 */
	private boolean mSelectSlot;

	//XML constructor
	public SelectAttachmentLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		isInEditMode();
	}
	
	@Override
	protected void onFinishInflate() 
	{
		// In the layout editor the child views are not looked up and no listeners are set.
		if ( !isInEditMode() ) {			
			//Init all ImageButton and add listeners
			mListLayouts = (ListView)findViewById(R.id.listAttachments);
			// The adapter gets this layout as its third argument, along with the row layout.
			mAdapter = new AttachmentAdapter(getContext(), R.layout.loadoutsitem, this);
			mListLayouts.setAdapter(mAdapter);
			
			mImgTab1 = (ImageButton)findViewById(R.id.btnTab1);
			mImgTab2 = (ImageButton)findViewById(R.id.btnTab2);
			mImgTab3 = (ImageButton)findViewById(R.id.btnTab3);
			mImgTab4 = (ImageButton)findViewById(R.id.btnTab4);			
			mBtnSave = (Button)findViewById(R.id.btnSave);
			
			mImgTab1.setOnClickListener(this);
			mImgTab2.setOnClickListener(this);
			mImgTab3.setOnClickListener(this);
			mImgTab4.setOnClickListener(this);
			
			mBtnSave.setOnClickListener(this);
			
			mImgBtnSlot1 = (ImageButton)findViewById(R.id.imgBtnSlot1);
			mImgBtnSlot2 = (ImageButton)findViewById(R.id.imgBtnSlot2);
			
			mImgBtnSlot1.setOnClickListener(this);
			mImgBtnSlot2.setOnClickListener(this);			
			
			// Click sounds are turned off on every tab, slot and save button.
			mImgTab1.setSoundEffectsEnabled(false);
			mImgTab2.setSoundEffectsEnabled(false);
			mImgTab3.setSoundEffectsEnabled(false);
			mImgTab4.setSoundEffectsEnabled(false);
			mBtnSave.setSoundEffectsEnabled(false);
			
			mImgBtnSlot1.setSoundEffectsEnabled(false);
			mImgBtnSlot2.setSoundEffectsEnabled(false);

			initHeader(R.string.strAttachments);
		}
	}

	@Override
	public void initHeader(String title)
	{		
		TextView tv = (TextView)findViewById(R.id.screenName);
		tv.setText(title);
		FarCry3Activity.setGothic(tv);
		
		findViewById(R.id.btnBack).setSoundEffectsEnabled(false);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A change counts only when a slot holds a different attachment index than the
				// original loadout. If nothing changed, the screen closes at once; otherwise a
				// cancel dialog asks first.
				Loadout l = FarCry3Activity.getLoadout();
				
				if( mWeaponType == SelectWeaponLayout.PRIMARY_WEAPON )
				{
					if( l.getPrimaryAttachment(0) != FarCry3Activity.getOrigLoadout().getPrimaryAttachment(0) ||
							l.getPrimaryAttachment(1) != FarCry3Activity.getOrigLoadout().getPrimaryAttachment(1))
						FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
					else
						FarCry3Activity.mThis.onBackPressed();
				}
				else
				{
					if( l.getSecondaryAttachment() != FarCry3Activity.getOrigLoadout().getSecondaryAttachment() )
						FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
					else
						FarCry3Activity.mThis.onBackPressed();					
				}
			}
		});
	}	
	
	/**
	 * Must be called after onFinishInflate, because it uses mBtnSave and mAdapter. It also sets
	 * mWeaponType, which every later click and selection reads.
	 */
	public void init(int weaponType)
	{					
		// Equip leads on to the mod screen and Save sends the loadout. This test must stay the same
		// as the one in onClick for the Save button.
		if( FarCry3Activity.mScreenStack.lastElement().intValue() != Constants.VIEW_EDIT_LOADOUT &&
				weaponType != SelectWeaponLayout.SECONDARY_WEAPON )
		{
			mBtnSave.setText(R.string.strEquip);
		}
		else
		{
			mBtnSave.setText(R.string.strSave);
		}
		
		FarCry3Activity.setGothic(mBtnSave);
		
		Loadout l = FarCry3Activity.getLoadout();
		
		mWeaponType = weaponType;
		
		// Only the primary weapon has a second slot, so the secondary branch hides slot 2 and uses
		// slot 1 alone.
		if( weaponType == SelectWeaponLayout.PRIMARY_WEAPON )
		{	
			mAdapter.setWeapon(l.getPrimaryId());
			
			mImgBtnSlot2.setVisibility(View.VISIBLE);
			
			mImgBtnSlot1.setImageBitmap(l.getPrimaryAttachmentImage(0));
			mImgBtnSlot2.setImageBitmap(l.getPrimaryAttachmentImage(1));
		}
		else
		{
			mAdapter.setWeapon(l.getSecondaryId());
			
			mImgBtnSlot2.setVisibility(View.GONE);
			
			mImgBtnSlot1.setImageBitmap(l.getSecondaryAttachmentImage());
		}
		
		// Simulates a tap on the first tab, so the list opens on category 0 and any pending slot
		// choice is cleared.
		onClick(mImgTab1);
	}
		
	@Override
	public void onClick(View v)
	{
		//Reinit colors
		mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
		mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
		// Every click clears the slot highlight and the prompt. With the reset of mSelectSlot at
		// the end, this cancels a pending slot choice unless the click itself completes it.
		findViewById(R.id.txtSelectSlot).setVisibility(View.INVISIBLE);
			
		if( v == mImgTab1 ) 
		{
			mImgTab1.setBackgroundResource(R.drawable.tab_selected);
			mImgTab2.setBackgroundResource(R.drawable.transparent);
			mImgTab3.setBackgroundResource(R.drawable.transparent);
			mImgTab4.setBackgroundResource(R.drawable.transparent);
			
			// Tabs 1 to 4 set adapter categories 0 to 3.
			mAdapter.setCategory(0);
		}
		else if ( v == mImgTab2 ) 
		{
			mImgTab2.setBackgroundResource(R.drawable.tab_selected);
			mImgTab1.setBackgroundResource(R.drawable.transparent);
			mImgTab3.setBackgroundResource(R.drawable.transparent);
			mImgTab4.setBackgroundResource(R.drawable.transparent);			

			mAdapter.setCategory(1);
		}
		else if ( v == mImgTab3 ) 
		{
			mImgTab3.setBackgroundResource(R.drawable.tab_selected);
			mImgTab1.setBackgroundResource(R.drawable.transparent);
			mImgTab2.setBackgroundResource(R.drawable.transparent);
			mImgTab4.setBackgroundResource(R.drawable.transparent);			

			mAdapter.setCategory(2);
		}
		else if ( v == mImgTab4 ) 
		{
			mImgTab4.setBackgroundResource(R.drawable.tab_selected);
			mImgTab1.setBackgroundResource(R.drawable.transparent);
			mImgTab2.setBackgroundResource(R.drawable.transparent);
			mImgTab3.setBackgroundResource(R.drawable.transparent);						

			mAdapter.setCategory(3);
		}
		else if ( v == mBtnSave )
		{
			// Same test as in init, so the button does what its label says: Equip opens the mod
			// screen, Save sends the loadout.
			if( FarCry3Activity.mScreenStack.lastElement().intValue() != Constants.VIEW_EDIT_LOADOUT &&
					mWeaponType != SelectWeaponLayout.SECONDARY_WEAPON )
			{
				SelectModLayout l = (SelectModLayout) FarCry3Activity.showView(Constants.VIEW_MODS);
				l.refresh();
			}
			else
				WebAPI.saveLoadout(FarCry3Activity.getLoadout());
		}
		else if ( v == mImgBtnSlot1 )
		{
			// This completes a pending choice from selectAttachment: the waiting attachment
			// replaces whatever slot 1 holds.
			if( mSelectSlot )
			{
				FarCry3Activity.getLoadout().setPrimaryAttachment(0, mAttachmentIndex);
				flashSlot(0);
				mImgBtnSlot1.setImageBitmap(FarCry3Activity.getLoadout().getPrimaryAttachmentImage(0));
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				if( mWeaponType == SelectWeaponLayout.PRIMARY_WEAPON )
				{
					// Without a pending choice, a tap on a filled slot jumps to the tab of its
					// attachment's category. Category 1 opens tab 1, and so on up to 4; any other
					// value leaves the tab unchanged.
					int cat = Attachments.
							getAttachmentCategory(FarCry3Activity.getLoadout().getPrimaryId(), 
							FarCry3Activity.getLoadout().getPrimaryAttachment(0));

					switch(cat)
					{
					case 1:
						onClick(mImgTab1);
						break;
					case 2:
						onClick(mImgTab2);
						break;
					case 3:
						onClick(mImgTab3);
						break;
					case 4:
						onClick(mImgTab4);
						break;
					}
				}
			}
		}
		else if ( v == mImgBtnSlot2 )
		{
			// Same as slot 1, but for the primary weapon's second attachment.
			if( mSelectSlot )
			{
				FarCry3Activity.getLoadout().setPrimaryAttachment(1, mAttachmentIndex);
				flashSlot(1);
				mImgBtnSlot2.setImageBitmap(FarCry3Activity.getLoadout().getPrimaryAttachmentImage(1));
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				int cat = Attachments.
						getAttachmentCategory(FarCry3Activity.getLoadout().getPrimaryId(), 
						FarCry3Activity.getLoadout().getPrimaryAttachment(1));

				switch(cat)
				{
				case 1:
					onClick(mImgTab1);
					break;
				case 2:
					onClick(mImgTab2);
					break;
				case 3:
					onClick(mImgTab3);
					break;
				case 4:
					onClick(mImgTab4);
					break;
				}				
			}
		}
		
		// Runs after every branch, so a pending slot choice lasts for one click only.
		mSelectSlot = false;
	}
	
	/**
	 * Takes an attachment id and maps it to its index in the weapon's attachment list. For the
	 * primary weapon it clears whichever slot holds that index, checking slot 1 first. For the
	 * secondary weapon it clears the single slot without looking at the id.
	 */
	public void deleteAttachment(int att)
	{		
		int index = -1;
		
		Loadout l = FarCry3Activity.getLoadout();
		
		if( mWeaponType == SelectWeaponLayout.PRIMARY_WEAPON )
		{
			UnlockParser.WeaponStruct w = Weapon.mWeapons.get(l.getPrimaryId());
			for( int i = 0; i < w.mAttachments.size(); i++ )
			{
				if( w.mAttachments.get(i).intValue() == att )
				{
					index = i;
					break;
				}					
			}				

			// An empty slot holds -1, and -1 also marks an id that is not in the list.
			if( index == l.getPrimaryAttachment(0) )
			{
				l.setPrimaryAttachment(0, -1);
				mImgBtnSlot1.setImageBitmap(null);
				flashSlot(0);
			}				
			else if( index == l.getPrimaryAttachment(1) )
			{
				l.setPrimaryAttachment(1, -1);
				mImgBtnSlot2.setImageBitmap(null);
				flashSlot(1);
			}
		}
		else
		{
			l.setSecondaryAttachment(-1);
			mImgBtnSlot1.setImageBitmap(null);
		}
			
		// Invalidates the list so its rows redraw against the changed loadout.
		mAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Takes an attachment id. Example: if the weapon's list is [12, 30, 45] and att is 30,
	 * mAttachmentIndex becomes 1. A slot whose current attachment has the same category is
	 * replaced first. Otherwise the first empty slot is filled. If neither applies, the user is
	 * asked to pick a slot.
	 */
	public void selectAttachment(int att)
	{
		//Reinit colors
		mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
		mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
		findViewById(R.id.txtSelectSlot).setVisibility(View.INVISIBLE);
		// Cancels any earlier pending choice before a new one is evaluated.
		mSelectSlot = false;
		
		Loadout l = FarCry3Activity.getLoadout();
		
		if( mWeaponType == SelectWeaponLayout.PRIMARY_WEAPON )
		{
			mAttachmentIndex = -1;
			UnlockParser.WeaponStruct w = Weapon.mWeapons.get(l.getPrimaryId());
			for( int i = 0; i < w.mAttachments.size(); i++ )
			{
				if( w.mAttachments.get(i).intValue() == att )
				{
					mAttachmentIndex = i;
					break;
				}			
			}
			
			int slot1 = l.getPrimaryAttachment(0);
			int slot2 = l.getPrimaryAttachment(1);			
			
			// The category comes from the attachment id alone here. The slot checks below look up
			// the category from the weapon id and the slot's index.
			int cat = Attachments.getAttachmentCategory(att);

			if( cat == Attachments.getAttachmentCategory(l.getPrimaryId(), slot1) )
			{
				//if that attachment is not already selected => update
				if( l.getPrimaryAttachment(0) != mAttachmentIndex )
				{
					l.setPrimaryAttachment(0, mAttachmentIndex);
					flashSlot(0);
				}
			}
			else if( cat == Attachments.getAttachmentCategory(l.getPrimaryId(), slot2) )
			{
				//if that attachment is not already selected => update
				if( l.getPrimaryAttachment(1) != mAttachmentIndex )
				{
					l.setPrimaryAttachment(1, mAttachmentIndex);	
					flashSlot(1);
				}
			}
			else if( slot1 < 0 )
			{
				l.setPrimaryAttachment(0, mAttachmentIndex);	
				flashSlot(0);				
			}
			else if( slot2 < 0 )
			{
				l.setPrimaryAttachment(1, mAttachmentIndex);
				flashSlot(1);
			}
			else	//no empty slots
			{
				// Both slots are highlighted and a prompt is shown. The next tap on slot 1 or 2
				// completes the choice in onClick.
				mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig_selected);
				mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig_selected);
				findViewById(R.id.txtSelectSlot).setVisibility(View.VISIBLE);
				mSelectSlot = true;
			}
			
			// Both slot images are redrawn from the loadout after any branch, including the
			// pending one, which changes nothing.
			mImgBtnSlot1.setImageBitmap(l.getPrimaryAttachmentImage(0));	
			mImgBtnSlot2.setImageBitmap(l.getPrimaryAttachmentImage(1));			
		}
		else
		{
			mAttachmentIndex = -1;
			UnlockParser.WeaponStruct w = Weapon.mWeapons.get(l.getSecondaryId());
			for( int i = 0; i < w.mAttachments.size(); i++ )
			{
				if( w.mAttachments.get(i).intValue() == att )
				{
					mAttachmentIndex = i;
					break;
				}			
			}
			
			// The secondary weapon has one slot, so the chosen index goes straight into it, even
			// when it is -1.
			l.setSecondaryAttachment(mAttachmentIndex);
			
			mImgBtnSlot1.setImageBitmap(l.getSecondaryAttachmentImage());
		}
		
		mAdapter.notifyDataSetInvalidated();
	}
	
	@Override
	public void loadView() 
	{

	}

	@Override
	public void destroyView() 
	{
		
	}
	
	/**
	 * Slot 0 means mImgBtnSlot1; any other value means mImgBtnSlot2.
	 */
	private void flashSlot(int slot)
	{
		ImageButton imgBtn;
		if( slot == 0 ) imgBtn = mImgBtnSlot1;
		else imgBtn = mImgBtnSlot2;
		
		imgBtn.setBackgroundResource(R.drawable.slotbig_glow);
		
		// Restore both slot backgrounds shortly after the glow
        Handler handler = new Handler();
        // After 100 ms both slots go back to the plain background, not only the one that glowed.
        // The Handler is bound to the thread that calls flashSlot.
        handler.postDelayed(new Runnable(){ 
            @Override
            public void run(){
            	mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
            	mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
            }
        }, 100L);
	}
}
