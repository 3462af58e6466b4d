/*
 * Lets the player fill two skill slots from a list split into three category tabs. Tapping a list
 * item places the skill: it replaces a slot holding a skill of the same category, otherwise it
 * fills an empty slot. If both slots hold skills of other categories, both slots are highlighted
 * and the skill waits in mSkillIndex until a slot is tapped. Every click through onClick ends by
 * clearing that pending state, so any other click cancels the choice. Each time the layout becomes
 * visible, it opens on the first tab and redraws both slot icons from the shared loadout.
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
import com.calranor.farcry.outpost.adapters.SkillAdapter;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Skills;

public class SelectSkillLayout extends FC3Layout implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView mListLayouts;
	private SkillAdapter mAdapter;

	/**
	 * Category tab buttons. Tabs 0, 1 and 2 map to adapter categories 0, 1 and 2.
	 */
	private ImageButton mBtnAssetCat0 = null, mBtnAssetCat1 = null, mBtnAssetCat2 = null;

	private ImageButton mImgBtnSlot1;
	private ImageButton mImgBtnSlot2;

	private Button mBtnSave;

	/**
	 * True while a list skill is waiting for a slot tap. mSkillIndex holds that skill's id.
	 */
	private boolean mSelectSlot;
	private int mSkillIndex;

	public SelectSkillLayout(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate()
	{
		if (!isInEditMode())
		{
			mBtnAssetCat0 = (ImageButton) findViewById(R.id.btnAsset0);
			mBtnAssetCat1 = (ImageButton) findViewById(R.id.btnAsset1);
			mBtnAssetCat2 = (ImageButton) findViewById(R.id.btnAsset2);

			mImgBtnSlot1 = (ImageButton) findViewById(R.id.imgBtnSlot1);
			mImgBtnSlot2 = (ImageButton) findViewById(R.id.imgBtnSlot2);

			mBtnSave = (Button) findViewById(R.id.btnSave);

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

			// The list and adapter are created only once per instance.
			if (mListLayouts == null)
			{
				mListLayouts = (ListView) findViewById(R.id.listAssets);
				mAdapter = new SkillAdapter(getContext(), R.layout.loadoutsitem, this);
				mListLayouts.setAdapter(mAdapter);
				mListLayouts.setOnItemClickListener(this);
			}

			FarCry3Activity.setGothic(mBtnSave);

			initHeader(R.string.strSkills);
		}
	}

	@Override
	public void initHeader(String text)
	{
		TextView tv = (TextView) findViewById(R.id.screenName);
		tv.setText(text);
		FarCry3Activity.setGothic(tv);
		findViewById(R.id.btnBack).setSoundEffectsEnabled(false);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Loadout l = FarCry3Activity.getLoadout();
				Loadout o = FarCry3Activity.getOrigLoadout();
				// Leaving with either skill slot changed from the original loadout asks first
				// whether to cancel the edit.
				if (l.getSkill(0) != o.getSkill(0) || l.getSkill(1) != o.getSkill(1))
					FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
				else
					FarCry3Activity.mThis.onBackPressed();
			}
		});
	}

	@Override
	public void loadView()
	{
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		if (!isInEditMode() && changedView == this && visibility == View.VISIBLE)
		{
			// Selects the first tab. Going through onClick also clears any pending slot choice.
			onClick(mBtnAssetCat0);

			Loadout l = FarCry3Activity.getLoadout();
			mImgBtnSlot1.setImageBitmap(l.getSkillIcon(0));
			mImgBtnSlot2.setImageBitmap(l.getSkillIcon(1));
		}
	}

	@Override
	public void destroyView()
	{
	}

	@Override
	public void onClick(View v)
	{
		// Each click first drops the slot highlight and the select-slot hint. The branches below
		// may set a glow again through flashSlot.
		mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
		mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
		findViewById(R.id.txtSelectSlot).setVisibility(INVISIBLE);

		if (v == mBtnAssetCat0)
		{
			mBtnAssetCat0.setBackgroundResource(R.drawable.tab_selected);
			mBtnAssetCat1.setBackgroundResource(R.drawable.transparent);
			mBtnAssetCat2.setBackgroundResource(R.drawable.transparent);

			mAdapter.setCategory(0);
		}
		else if (v == mBtnAssetCat1)
		{
			mBtnAssetCat1.setBackgroundResource(R.drawable.tab_selected);
			mBtnAssetCat0.setBackgroundResource(R.drawable.transparent);
			mBtnAssetCat2.setBackgroundResource(R.drawable.transparent);

			mAdapter.setCategory(1);
		}
		else if (v == mBtnAssetCat2)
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
		else if (v == mImgBtnSlot1)
		{
			if (mSelectSlot)
			{
				// A skill is waiting, so it is placed in slot 0 and the list is redrawn.
				FarCry3Activity.getLoadout().setSkill(0, mSkillIndex);
				mImgBtnSlot1.setImageBitmap(FarCry3Activity.getLoadout().getSkillIcon(0));
				flashSlot(0);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				// With no pending choice, tapping a slot jumps to the tab of the skill it holds.
				// Skill categories 1, 2 and 3 map to tabs 0, 1 and 2, and any other value leaves
				// the tab as it is.
				switch(Skills.getSkillCategory(FarCry3Activity.getLoadout().getSkill(0)))
				{
				case 1: onClick(mBtnAssetCat0); break;
				case 2: onClick(mBtnAssetCat1); break;
				case 3: onClick(mBtnAssetCat2); break;
				}
			}
			
		}
		else if (v == mImgBtnSlot2)
		{
			if (mSelectSlot)
			{
				FarCry3Activity.getLoadout().setSkill(1, mSkillIndex);
				mImgBtnSlot2.setImageBitmap(FarCry3Activity.getLoadout().getSkillIcon(1));
				flashSlot(1);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				switch(Skills.getSkillCategory(FarCry3Activity.getLoadout().getSkill(1)))
				{
				case 1: onClick(mBtnAssetCat0); break;
				case 2: onClick(mBtnAssetCat1); break;
				case 3: onClick(mBtnAssetCat2); break;
				}
			}
		}

		// This runs after every click, including the nested tab clicks above.
		mSelectSlot = false;
	}

	/**
	 * Removes skill id from the slot that holds it and marks that slot empty with -1, the value
	 * onItemClick tests for with slot < 0. Slot 0 is checked first, so only one slot is cleared
	 * per call.
	 */
	public void clearSkill(int id)
	{
		Loadout l = FarCry3Activity.getLoadout();
		if (l.getSkill(0) == id)
		{
			FarCry3Activity.getLoadout().setSkill(0, -1);
			mImgBtnSlot1.setImageBitmap(null);
			flashSlot(0);
			mAdapter.notifyDataSetChanged();
		}
		else if (l.getSkill(1) == id)
		{
			FarCry3Activity.getLoadout().setSkill(1, -1);
			mImgBtnSlot2.setImageBitmap(null);
			flashSlot(1);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		int invId = (Integer) v.getTag();
		// Only rows of view type 0 place a skill. Clicks on any other row type are ignored.
		if (mAdapter.getItemViewType(position) == 0)
		{
			// The item id is the skill id stored in the loadout.
			int att = (int) mAdapter.getItemId(position);

			mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
			mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
			findViewById(R.id.txtSelectSlot).setVisibility(INVISIBLE);
			mSelectSlot = false;

			Loadout l = FarCry3Activity.getLoadout();

			int slot1 = l.getSkill(0), slot2 = l.getSkill(1);
			int cat = Skills.getSkillCategory(att);
			// For example, if slot 0 holds a category 2 skill and a different category 2 skill is
			// tapped, the new one replaces it in slot 0. Tapping the skill already in place
			// changes nothing.
			if (cat == Skills.getSkillCategory(slot1))
			{
				if (slot1 != att)
				{
					l.setSkill(0, att);
					flashSlot(0);
				}
			}
			else if (cat == Skills.getSkillCategory(slot2))
			{
				if (slot2 != att)
				{
					l.setSkill(1, att);
					flashSlot(1);
				}
			}
			else
			{
				// Neither slot shares the category, so the skill goes into the first empty slot.
				if (slot1 < 0)
				{
					l.setSkill(0, att);
					flashSlot(0);
				}
				else if (slot2 < 0)
				{
					l.setSkill(1, att);
					flashSlot(1);
				}
				else
				{
					// Both slots are full with other categories. Both are highlighted and the
					// skill is kept until slot 1 or slot 2 is tapped in onClick.
					mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig_selected);
					mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig_selected);
					mSkillIndex = att;
					findViewById(R.id.txtSelectSlot).setVisibility(VISIBLE);
					mSelectSlot = true;
				}
			}

			// Icons are redrawn in every case, including when nothing changed.
			mImgBtnSlot1.setImageBitmap(l.getSkillIcon(0));
			mImgBtnSlot2.setImageBitmap(l.getSkillIcon(1));

			mAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Gives the slot a glow for 100 ms. The Handler posts on the calling thread's looper.
	 */
	private void flashSlot(int slot)
	{
		ImageButton imgBtn;
		if (slot == 0)
			imgBtn = mImgBtnSlot1;
		else
			imgBtn = mImgBtnSlot2;

		imgBtn.setBackgroundResource(R.drawable.slotbig_glow);

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				// Both slots are reset, not only the one that flashed. This also drops the
				// selected highlight if one was set within those 100 ms.
				mImgBtnSlot1.setBackgroundResource(R.drawable.slotbig);
				mImgBtnSlot2.setBackgroundResource(R.drawable.slotbig);
			}
		}, 100L);
	}
}
