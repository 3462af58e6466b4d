/*
 * Lets the player pick an attachment for the current loadout's secondary weapon and compare its
 * stats with the bare weapon. loadView inflates the list, the five comparison bars and the save
 * button once into the contentView container, and destroyView tears them down again. Every time
 * this layout becomes visible, refresh points the adapter at the current secondary weapon and
 * redraws the bars. selectAttachment writes a new choice into the shared loadout held by
 * FarCry3Activity and redraws. refresh, selectAttachment and setAttachment use the adapter and
 * bars, so they rely on loadView having run since the last destroyView.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.farcry.outpost.ComparisonBar;
import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.SecondaryAttachmentAdapter;
import com.calranor.farcry.outpost.data.Attachments;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.UnlockParser;
import com.calranor.farcry.outpost.data.Weapon;

public class SelectSecondaryAttachment extends FC3Layout implements View.OnClickListener {
	/**
	 * Inflated content. Null means it is not loaded yet, and loadView uses that as its guard.
	 */
	private View mContentView;
	private ListView mListLayouts;
	private SecondaryAttachmentAdapter mAdapter;

	/**
	 * Each bar's old value is the bare weapon's stat and its progress is the stat with the chosen
	 * attachment, so the two can be compared.
	 */
	private ComparisonBar mRangeBar;
	private ComparisonBar mDamageBar;
	private ComparisonBar mAccuracyBar;
	private ComparisonBar mSpeedBar;
	private ComparisonBar mMobilityBar;
	private Button mBtnSave;

	public SelectSecondaryAttachment(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate() {
		// The layout editor preview (isInEditMode) skips header setup, so the preview does not run
		// the activity's helpers.
		if (!isInEditMode()) {
			initHeader(R.string.strAttachment);
		}
	}

	@Override
	public void initHeader(String text) {
		TextView tv = (TextView) findViewById(R.id.screenName);
		tv.setText(text);
		FarCry3Activity.setGothic(tv);
		// The click sound is turned off here, as it is on the save button.
		findViewById(R.id.btnBack).setSoundEffectsEnabled(false);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Loadout l = FarCry3Activity.getLoadout();
				// Compared with the loadout as first loaded: an unsaved change asks first whether
				// to cancel the edit instead of leaving the screen.
				if (l.getSecondaryAttachment() != FarCry3Activity.getOrigLoadout().getSecondaryAttachment()) {
					FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
				} else {
					// Nothing has changed, so the screen is left right away.
					FarCry3Activity.mThis.onBackPressed();
				}
			}
		});
	}

	@Override
	public void refresh() {
		Loadout l = FarCry3Activity.getLoadout();
		int weaponIdx = l.getSecondaryId();
		mAdapter.setWeapon(weaponIdx);

		setAttachment();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (!isInEditMode() && changedView == this && visibility == View.VISIBLE) {
			refresh();
		}
	}

	public void selectAttachment(int att) {
		Loadout l = FarCry3Activity.getLoadout();
		// att is an index into the weapon's attachment list, or a negative value for no attachment
		// (see setAttachment).
		l.setSecondaryAttachment(att);

		setAttachment();

		mListLayouts.invalidateViews();
	}

	@Override
	public void onClick(View v) {
		// The whole current loadout is sent, including changes made on other screens.
		WebAPI.saveLoadout(FarCry3Activity.getLoadout());
	}

	@Override
	public void loadView() {
		// Content is built once, until destroyView sets this field back to null.
		if (mContentView == null) {
			LayoutInflater inflater = (LayoutInflater) FarCry3Activity.mThis.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent. It is attached to this layout's contentView container at
			// the end of this block.
			mContentView = inflater.inflate(R.layout.mod_content, null);
			if (mListLayouts == null) {
				mListLayouts = (ListView) mContentView.findViewById(R.id.listAssets);
				mAdapter = new SecondaryAttachmentAdapter(getContext(), R.layout.loadoutsitem, this);
				mListLayouts.setAdapter(mAdapter);
			}

			mRangeBar = (ComparisonBar) mContentView.findViewById(R.id.barRange);
			mDamageBar = (ComparisonBar) mContentView.findViewById(R.id.barDamage);
			mAccuracyBar = (ComparisonBar) mContentView.findViewById(R.id.barAccuracy);
			mSpeedBar = (ComparisonBar) mContentView.findViewById(R.id.barSpeed);
			mMobilityBar = (ComparisonBar) mContentView.findViewById(R.id.barMobility);
			mBtnSave = (Button) mContentView.findViewById(R.id.btnSave);

			// Each bar is given the drawable used to paint it.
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

	/**
	 * Shows the weapon's base stats as the old values and the stats with the attachment as the
	 * progress, then redraws the list so the chosen row updates.
	 */
	private void setAttachment() {
		Loadout l = FarCry3Activity.getLoadout();

		int weaponIdx = l.getSecondaryId();

		// ws is only read when an attachment is chosen.
		UnlockParser.WeaponStruct ws = Weapon.mWeapons.get(l.getSecondaryId());
		int att = l.getSecondaryAttachment();

		mRangeBar.setOldValue(Weapon.getStat(weaponIdx, Weapon.RANGE));
		mDamageBar.setOldValue(Weapon.getStat(weaponIdx, Weapon.DAMAGE));
		mAccuracyBar.setOldValue(Weapon.getStat(weaponIdx, Weapon.ACCURACY));
		mSpeedBar.setOldValue(Weapon.getStat(weaponIdx, Weapon.SPEED));
		mMobilityBar.setOldValue(Weapon.getStat(weaponIdx, Weapon.MOBILITY));

		// Any att of 0 or above picks an entry of the weapon's attachment list. Below 0 means no
		// attachment, so the bars show the bare weapon. Attachment stats are fractions scaled to
		// bar units and truncated toward zero: base 50 with 0.25 gives 65, and with -0.1 gives 40.
		if (att >= 0) {
			// att must be below the size of ws.mAttachments. The entry found there is an
			// attachment id, which Attachments resolves to its stat fractions.
			UnlockParser.AttachmentStruct as = Attachments.getAttachment(ws.mAttachments.get(att));
			mRangeBar.setProgress(Weapon.getStat(weaponIdx, Weapon.RANGE) + (int) (as.mStats[Weapon.RANGE] * 100.0f));
			mDamageBar.setProgress(Weapon.getStat(weaponIdx, Weapon.DAMAGE) + (int) (as.mStats[Weapon.DAMAGE] * 100.0f));
			mAccuracyBar.setProgress(Weapon.getStat(weaponIdx, Weapon.ACCURACY) + (int) (as.mStats[Weapon.ACCURACY] * 100.0f));
			mSpeedBar.setProgress(Weapon.getStat(weaponIdx, Weapon.SPEED) + (int) (as.mStats[Weapon.SPEED] * 100.0f));
			mMobilityBar.setProgress(Weapon.getStat(weaponIdx, Weapon.MOBILITY) + (int) (as.mStats[Weapon.MOBILITY] * 100.0f));
		} else {
			mRangeBar.setProgress(Weapon.getStat(weaponIdx, Weapon.RANGE));
			mDamageBar.setProgress(Weapon.getStat(weaponIdx, Weapon.DAMAGE));
			mAccuracyBar.setProgress(Weapon.getStat(weaponIdx, Weapon.ACCURACY));
			mSpeedBar.setProgress(Weapon.getStat(weaponIdx, Weapon.SPEED));
			mMobilityBar.setProgress(Weapon.getStat(weaponIdx, Weapon.MOBILITY));
		}

		mListLayouts.invalidateViews();
	}

	@Override
	public void destroyView() {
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

		// These calls only request collection and finalization; the runtime decides whether they
		// run.
		System.gc();
		System.runFinalization();
	}
}
