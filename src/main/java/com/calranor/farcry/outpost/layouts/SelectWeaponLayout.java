/*
 * Lets the user pick a primary or secondary weapon using two linked horizontal pagers. One pager
 * holds a thumbnail for every weapon of every category in one flat sequence, and the other holds
 * one title per category. init fills both pagers from the chosen weapon set, sets the comparison
 * bars' old values, and selects a weapon. The two screen-switch listeners keep the pagers in step,
 * using each pager's lastTouched so that only the pager the user moved drives the other.
 * checkNewWeapon shows the selected weapon and records it, and onClick writes that weapon to the
 * shared loadout, then opens an attachment screen or saves.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.farcry.outpost.ComparisonBar;
import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.HorizontalPager;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.data.Attachments;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.UnlockParser.CategoryStruct;
import com.calranor.farcry.outpost.data.UnlockParser.WeaponStruct;
import com.calranor.farcry.outpost.data.Weapon;

import java.util.Locale;
import java.util.Vector;

/**
 * The bars and equip button are found in onFinishInflate, so that must run before init, which uses
 * them.
 */
public class SelectWeaponLayout extends FC3Layout implements View.OnClickListener {

	/**
	 * These are the two values of mType; each picks a weapon set in init and a branch in onClick.
	 */
	public static final int PRIMARY_WEAPON = 0;
	public static final int SECONDARY_WEAPON = 1;
	private Vector<CategoryStruct> weaponSet;
	private HorizontalPager mWeaponPager = null;
	private HorizontalPager mCategoryPager = null;
	private TextView mTxtLevel;
	private TextView mTxtName;
	private TextView mTxtDesc;
	private ComparisonBar mRangeBar;
	private ComparisonBar mDamageBar;
	private ComparisonBar mAccuracyBar;
	private ComparisonBar mSpeedBar;
	private ComparisonBar mMobilityBar;
	private Button mBtnEquip;
	/**
	 * Index into weaponSet of the category being shown.
	 */
	private int mCurrentCategory = 0;
	/**
	 * Index into Weapon.mWeapons of the shown weapon; at -1, onClick does nothing.
	 */
	private int mCurrentEntry = -1;
	/**
	 * Flat position of the shown weapon in the weapon pager.
	 */
	private int mCurrentIndex = -1;
	private int mType = -1;

	/**
	 * Constructor
	 */
	public SelectWeaponLayout(Context context, AttributeSet attr) {
		super(context, attr);

		if (isInEditMode() == true) {
			return;
		}
	}

	/**
	 * Turns a flat position into a category and weapon by subtracting each category's size in
	 * turn. For example, with sizes 3 and 4 and pIndex 5, the first category fails (5 is not below
	 * 3) and cIndex becomes 3; in the second, 5-3=2 is below 4, so item 2 of category 1 is taken.
	 */
	private void checkNewWeapon(int pIndex) {
		int weaponidx = 0;
		int i;
		int cIndex = 0;
		for (i = 0; i < weaponSet.size(); i++) {
			CategoryStruct cat = weaponSet.get(i);
			if ((pIndex - cIndex) < cat.mItems.size()) {
				weaponidx = cat.mItems.get(pIndex - cIndex);
				break;
			}
			cIndex += cat.mItems.size();
		}
		checkNewWeapon(i, weaponidx, pIndex);
	}

	private void checkNewWeapon(int pCategory, int pWeaponIdx, int pIndex) {
		// An index at or past the end of Weapon.mWeapons leaves both the display and the selection
		// fields unchanged.
		if (pWeaponIdx >= Weapon.mWeapons.size()) {
			return;
		}
		mRangeBar.setProgress(Weapon.getStat(pWeaponIdx, Weapon.RANGE));
		mDamageBar.setProgress(Weapon.getStat(pWeaponIdx, Weapon.DAMAGE));
		mAccuracyBar.setProgress(Weapon.getStat(pWeaponIdx, Weapon.ACCURACY));
		mSpeedBar.setProgress(Weapon.getStat(pWeaponIdx, Weapon.SPEED));
		mMobilityBar.setProgress(Weapon.getStat(pWeaponIdx, Weapon.MOBILITY));

		mTxtName.setText(Weapon.getName(pWeaponIdx));
		// The stored entry is what onClick equips and what the centre tap checks for unlocked.
		mCurrentEntry = pWeaponIdx;
		mCurrentIndex = pIndex;
		mCurrentCategory = pCategory;
		int col = 0;
		// An unlocked weapon shows the player's rank, its description and the equip button. A
		// locked one hides the button and rank, and puts its unlock rank in place of "{Level}" in
		// the description.
		if (Weapon.isUnlocked(pWeaponIdx)) {
			col = FarCry3Activity.resolveColor(R.color.fc3_pale);
			mTxtLevel.setText(FarCry3Activity.mPlayer.mWeaponRanks[pWeaponIdx] + "");
			mTxtDesc.setText(Weapon.getDescription(pWeaponIdx));
			mTxtLevel.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtLevel)).setText(R.string.strWeaponLevel);
			mBtnEquip.setVisibility(View.VISIBLE);
		} else {
			mBtnEquip.setVisibility(View.INVISIBLE);
			col = FarCry3Activity.resolveColor(R.color.fc3_locked);
			mTxtLevel.setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.txtLevel)).setText(R.string.MP_WeaponMods_Locked);
			mTxtDesc.setText(FarCry3Activity.getResString(R.string.MP_ClassCustom_Unlocks).replace("{Level}", "" + Weapon.getUnlockRank(pWeaponIdx)));
		}

		// Set equip button label
		if (mType == SECONDARY_WEAPON) {
			WeaponStruct ws = Weapon.mWeapons.get(pWeaponIdx);
			if (ws.mAttachments.size() > 0) {
				mBtnEquip.setText(FarCry3Activity.getResString(R.string.strEquip).toUpperCase(Locale.getDefault()));
			} else {
				mBtnEquip.setText(FarCry3Activity.getResString(R.string.strSave).toUpperCase(Locale.getDefault()));
			}
		}
		((TextView) findViewById(R.id.txtLevel)).setTextColor(col);
		mTxtDesc.setTextColor(col);
		mTxtName.setTextColor(col);
	}

	@Override
	protected void onFinishInflate() {
		// In the layout editor preview, the views are not looked up, so every view field stays
		// null.
		if (isInEditMode() == true) {
			return;
		}
		// Find views
		mRangeBar = (ComparisonBar) findViewById(R.id.barRange);
		mDamageBar = (ComparisonBar) findViewById(R.id.barDamage);
		mAccuracyBar = (ComparisonBar) findViewById(R.id.barAccuracy);
		mSpeedBar = (ComparisonBar) findViewById(R.id.barSpeed);
		mMobilityBar = (ComparisonBar) findViewById(R.id.barMobility);
		mBtnEquip = (Button) findViewById(R.id.btnSave);

		if (mRangeBar != null) {
			mRangeBar.setBitmap(R.drawable.statbar0);
		}
		mDamageBar.setBitmap(R.drawable.statbar2);
		mAccuracyBar.setBitmap(R.drawable.statbar0);
		mSpeedBar.setBitmap(R.drawable.statbar4);
		mMobilityBar.setBitmap(R.drawable.statbar2);

		mTxtLevel = (TextView) findViewById(R.id.txtLevelValue);
		mTxtName = (TextView) findViewById(R.id.txtName);
		mTxtDesc = (TextView) findViewById(R.id.txtDesc);

		FarCry3Activity.setGothic(((TextView) findViewById(R.id.txtLevel)));
		FarCry3Activity.setGothic(((TextView) findViewById(R.id.txtRange)));
		FarCry3Activity.setGothic(((TextView) findViewById(R.id.txtDamage)));
		FarCry3Activity.setGothic(((TextView) findViewById(R.id.txtAccuracy)));
		FarCry3Activity.setGothic(((TextView) findViewById(R.id.txtFireRate)));
		FarCry3Activity.setGothic(((TextView) findViewById(R.id.txtMobility)));

		initHeader(R.string.strPrimaryWeapon);
		// The equip button reports to this layout's onClick, with the click sound turned off.
		mBtnEquip.setOnClickListener(this);
		mBtnEquip.setSoundEffectsEnabled(false);
		FarCry3Activity.setGothic(mBtnEquip);
	}

	@Override
	public void initHeader(String name) {
		TextView tv;
		tv = (TextView) findViewById(R.id.screenName);
		tv.setText(name);
		FarCry3Activity.setGothic(tv);
		findViewById(R.id.btnBack).setSoundEffectsEnabled(false);
		// Back leaves directly only when neither the primary nor the secondary id differs from the
		// original loadout; otherwise the cancel-edit dialog is shown.
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Loadout l = FarCry3Activity.getLoadout();
				Loadout o = FarCry3Activity.getOrigLoadout();
				if ((l.getPrimaryId() != o.getPrimaryId()) || (l.getSecondaryId() != o.getSecondaryId())) {
					FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
				} else {
					FarCry3Activity.mThis.onBackPressed();
				}
			}
		});
	}

	/**
	 * Screen Handlers
	 */
	protected HorizontalPager.OnScreenSwitchListener categoryListener = new HorizontalPager.OnScreenSwitchListener() {
		// Acts only when the category pager lands on a category other than the current one. The
		// weapon pager is moved only when the category pager was touched more recently. Going back
		// to a lower category picks its last unlocked weapon; going forward picks its first. If
		// none is unlocked, it falls back to the last or the first item.
		public void onScreenSwitched(int screen) {
			if (screen != mCurrentCategory) {
				if (mWeaponPager.lastTouched < mCategoryPager.lastTouched) {
					CategoryStruct cat = weaponSet.get(screen);
					int idx = 0;
					if (screen < mCurrentCategory) {
						for (idx = cat.mItems.size() - 1; idx >= 0; idx--) {
							if (Weapon.isUnlocked(cat.mItems.get(idx))) {
								break;
							}
						}
						if (idx < 0) {
							idx = cat.mItems.size() - 1;
						}
					} else {
						for (idx = 0; idx < cat.mItems.size(); idx++) {
							if (Weapon.isUnlocked(cat.mItems.get(idx))) {
								break;
							}
						}
						if (idx == cat.mItems.size()) {
							idx = 0;
						}
					}
					// Converts the in-category index to a flat position by adding the sizes of the
					// earlier categories; with sizes 3 and 4, screen 1 and idx 2, this gives 5.
					for (int i = 0; i < screen; i++) {
						idx += weaponSet.get(i).mItems.size();
					}
					mWeaponPager.setCurrentScreen(idx, true);
				}
				// Colours the selected category title orange and the rest white, finding each
				// title by the integer tag set in init.
				for (int i = 0; i < weaponSet.size(); i++) {
					View v = mCategoryPager.findViewWithTag(i);
					TextView txt = (TextView) v.findViewById(R.id.txtName);
					if (i == screen) {
						txt.setTextColor(getResources().getColor(R.color.fc3_orange));
					} else {
						txt.setTextColor(getResources().getColor(R.color.fc3_white));
					}
				}
			}
		}
	};
	protected HorizontalPager.OnScreenSwitchListener weaponListener = new HorizontalPager.OnScreenSwitchListener() {
		// When the weapon pager was the one touched, a running total of category sizes finds the
		// category that holds the new position. With sizes 3 and 4 and screen 4, the total 3 fails
		// and 7 succeeds, giving category 1. The category pager is moved and recoloured only if it
		// is not already there.
		public void onScreenSwitched(int screen) {
			if (screen != mCurrentIndex) {
				if (mWeaponPager.lastTouched > mCategoryPager.lastTouched) {
					int i;
					int nb = 0;
					for (i = 0; i < weaponSet.size(); i++) {
						nb += weaponSet.get(i).mItems.size();
						if (screen < nb) {
							if (mCategoryPager.getCurrentScreen() != i) {
								mCategoryPager.setCurrentScreen(i, true);
								for (int j = 0; j < weaponSet.size(); j++) {
									View v = mCategoryPager.findViewWithTag(j);
									TextView txt = (TextView) v.findViewById(R.id.txtName);
									if (j == i) {
										txt.setTextColor(getResources().getColor(R.color.fc3_orange));
									} else {
										txt.setTextColor(getResources().getColor(R.color.fc3_white));
									}
								}
							}
							break;
						}
					}
				}
				// Runs for every new weapon position, whichever pager caused it, so the stats and
				// the recorded selection always follow the weapon pager.
				checkNewWeapon(screen);
			}
		}
	};
	protected HorizontalPager.OnCenterTappedListener weaponTapListener = new HorizontalPager.OnCenterTappedListener() {
		@Override
		public void onCenterTapped() {
			// A centre tap goes through the equip handler only for unlocked weapons.
			if (Weapon.isUnlocked(mCurrentEntry) == true) {
				onClick(null);
			}
		}
	};

	@Override
	public void loadView() {
	}

	@Override
	public void destroyView() {
	}

	/**
	 * Init the layout
	 */
	public void init(int pType, int pWeaponId) {
		// The pagers are looked up and given listeners on the first call only; every call rebuilds
		// their children.
		FarCry3Activity.mThis.updateLanguage();
		mType = pType;
		if (mWeaponPager == null) {
			mWeaponPager = (HorizontalPager) findViewById(R.id.weaponsPager);
			mWeaponPager.setOnScreenSwitchListener(weaponListener);
			mWeaponPager.setOnCenterTappedListener(weaponTapListener);
			mCategoryPager = (HorizontalPager) findViewById(R.id.indicator);
			mCategoryPager.setOnScreenSwitchListener(categoryListener);
		}
		int weaponId = -1;
		// The old bar values come from Weapon.getPrimary() after setPrimary(pWeaponId), so they
		// show the stats of the weapon passed in. The loadout's primary id is selected only when
		// getPrimary is not -1; otherwise weaponId stays -1.
		if (pType == PRIMARY_WEAPON) {
			weaponSet = Weapon.mPrimaryWeapons;
			mBtnEquip.setText(FarCry3Activity.getResString(R.string.strEquip).toUpperCase(Locale.getDefault()));
			Weapon.setPrimary(pWeaponId);
			((TextView) findViewById(R.id.screenName)).setText(R.string.strPrimaryWeapon);
			if (Weapon.getPrimary() != -1) {
				mRangeBar.setOldValue(Weapon.getStat(Weapon.getPrimary(), 0));
				mDamageBar.setOldValue(Weapon.getStat(Weapon.getPrimary(), 1));
				mAccuracyBar.setOldValue(Weapon.getStat(Weapon.getPrimary(), 2));
				mSpeedBar.setOldValue(Weapon.getStat(Weapon.getPrimary(), 3));
				mMobilityBar.setOldValue(Weapon.getStat(Weapon.getPrimary(), 4));
				weaponId = FarCry3Activity.getLoadout().getPrimaryId();
			}
		} else if (pType == SECONDARY_WEAPON) {
			// For a secondary weapon, the loadout's secondary id is always selected, and the
			// button label follows the attachments of pWeaponId.
			weaponSet = Weapon.mSecondaryWeapons;
			weaponId = FarCry3Activity.getLoadout().getSecondaryId();
			WeaponStruct ws = Weapon.mWeapons.get(pWeaponId);
			if (ws.mAttachments.size() > 0) {
				mBtnEquip.setText(FarCry3Activity.getResString(R.string.strEquip).toUpperCase(Locale.getDefault()));
			} else {
				mBtnEquip.setText(FarCry3Activity.getResString(R.string.strSave).toUpperCase(Locale.getDefault()));
			}
			Weapon.setSecondary(pWeaponId);
			((TextView) findViewById(R.id.screenName)).setText(R.string.strSecondaryWeapon);
			if (Weapon.getSecondary() != -1) {
				mRangeBar.setOldValue(Weapon.getStat(Weapon.getSecondary(), 0));
				mDamageBar.setOldValue(Weapon.getStat(Weapon.getSecondary(), 1));
				mAccuracyBar.setOldValue(Weapon.getStat(Weapon.getSecondary(), 2));
				mSpeedBar.setOldValue(Weapon.getStat(Weapon.getSecondary(), 3));
				mMobilityBar.setOldValue(Weapon.getStat(Weapon.getSecondary(), 4));
			}
		}

		// tPos and catPos get the flat position and category of weaponId, counted by weapId and
		// cat1; if weaponId is not found, both stay 0.
		int tPos = 0;
		int catPos = 0;
		int cat1 = 0;
		int weapId = 0;
		LayoutInflater inf = (LayoutInflater) FarCry3Activity.mThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mWeaponPager.removeAllViews();
		for (CategoryStruct cat : weaponSet) {
			for (int idx : cat.mItems) {
				final View v = inf.inflate(R.layout.weaponthumb, mWeaponPager, false);
				ImageView img = (ImageView) v.findViewById(R.id.imgWeaponThumb);
				img.setImageBitmap(Weapon.getIcon(idx));
				// A locked thumbnail is drawn at alpha 50 out of 255, with the lock icon shown.
				if (!Weapon.isUnlocked(idx)) {
					img.setAlpha(50);
					v.findViewById(R.id.imgLock).setVisibility(View.VISIBLE);
				} else {
					img.setAlpha(255);
					v.findViewById(R.id.imgLock).setVisibility(View.INVISIBLE);
				}
				if (idx == weaponId) {
					catPos = cat1;
					tPos = weapId;
				}
				mWeaponPager.addView(v);
				weapId++;
			}
			cat1++;
		}
		cat1 = 0;
		mCategoryPager.removeAllViews();
		for (CategoryStruct cat : weaponSet) {
			final View v = inf.inflate(R.layout.weapontitle, mCategoryPager, false);
			// The category index set as the tag is what both listeners look up with
			// findViewWithTag.
			v.setTag(cat1);
			TextView txt = (TextView) v.findViewById(R.id.txtName);
			txt.setText(cat.mName);
			if (cat1 == catPos) {
				txt.setTextColor(getResources().getColor(R.color.fc3_orange));
			} else {
				txt.setTextColor(getResources().getColor(R.color.fc3_white));
			}
			mCategoryPager.addView(v);
			cat1++;
		}
		// With both values at 0, neither listener's lastTouched comparison holds, so neither pager
		// moves the other until the user touches one.
		mCategoryPager.lastTouched = 0;
		mWeaponPager.lastTouched = 0;
		// Page heights of 55dp for titles and 90dp for thumbnails, converted to pixels.
		mCategoryPager.childHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics()));
		mWeaponPager.childHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
		// Setting mCurrentIndex and mCurrentCategory first makes the screen switches below match
		// them, so both listeners skip their work.
		checkNewWeapon(catPos, weaponId, tPos);
		mWeaponPager.setCurrentScreen(tPos, false);
		mCategoryPager.setCurrentScreen(catPos, false);
		mCategoryPager.invalidate();
		mWeaponPager.invalidate();
	}

	/**
	 * Equip button handler
	 */
	@Override
	public void onClick(View arg0) {
		if (mCurrentEntry == -1) {
			return;
		}
		Loadout l = FarCry3Activity.getLoadout();
		if (mType == SelectWeaponLayout.PRIMARY_WEAPON) {
			// For a primary weapon, the id is updated only if it changed, and the attachment
			// screen is then always opened for the primary slot.
			if (l.getPrimaryId() != mCurrentEntry) {
				l.setPrimaryId(mCurrentEntry);
			}
			((SelectAttachmentLayout) FarCry3Activity.showView(Constants.VIEW_ATTACHMENTS)).init(PRIMARY_WEAPON);
		} else if (mType == SelectWeaponLayout.SECONDARY_WEAPON) {
			// Choosing a different secondary weapon clears its attachment to -1. A weapon with
			// attachments then opens the secondary attachment screen; otherwise the loadout is
			// saved at once through WebAPI.
			if (l.getSecondaryId() != mCurrentEntry) {
				l.setSecondaryId(mCurrentEntry);
				l.setSecondaryAttachment(-1);
			}
			if (Attachments.hasAttachments(mCurrentEntry)) {
				((SelectSecondaryAttachment) FarCry3Activity.showView(Constants.VIEW_SELECT_SECONDARY_ATTACHMENTS)).refresh();
			} else {
				WebAPI.saveLoadout(FarCry3Activity.getLoadout());
			}
		}
	}
}
