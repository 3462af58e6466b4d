/*
 * Shows one decoding server as a set of child views, with reward and timing data read from
 * DecodingLayout's static machine table. After inflation every content view is hidden. setParent
 * must come before update, since update asks the parent for the slot's status. update records the
 * index and lets setState swap in the view for that status. In the active state it reveals more of
 * the reward as progress crosses 25, 50 and 75 percent, then writes the countdown. setState
 * reports each real change back to the parent and clears the cached reward bitmaps.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.Reward;
import com.calranor.farcry.outpost.data.Weapon;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

import java.util.Locale;

/**
 * One server slot on the decoding screen. setState switches among the content views of the
 * server states, and update fills in the name, the reward preview and the countdown for the
 * slot's index.
 */
public class DecodeSlot extends RelativeLayout {
	private TextView mTxtServerName;
	private TextView mTxtProgress;
	private ImageView mImgMediaType;
	private TextView mTxtCategory;
	private ImageView mImgItemLevel;
	private ImageView mImgItemType;
	private FC3ProgressBar mProgress;
	private TextView mTxtDescription;
	private DecodingLayout mParent;
	
	private TextView mTxtSecs;
	private TextView mTxtMins;
	private TextView mTxtHours;
	
	private TextView mTxtWeapon;
	private TextView mTxtItemType;
	private TextView mTxtMod;
	private TextView mTxtTier;
	private ImageView mIconMod;
	
	/**
	 * Starts unknown, and setState ignores a state equal to the current one. So a first
	 * setState(SERVER_UNKNOWN) changes nothing, and the views hidden in onFinishInflate stay
	 * hidden.
	 */
	private int mState=DecodingLayout.SERVER_UNKNOWN;
	/**
	 * Stays -1 until update runs. setState's done branch indexes the machine table with it, so a
	 * slot must be updated before it can show a finished server.
	 */
	public  int mIndex=-1;
	/**
	 * Level image for the preview, loaded once per state. Later update calls reuse it, and
	 * setState clears it so a new reward loads its own.
	 */
	private Bitmap mImgWeapon=null;
	/**
	 * The mod icon, cached and cleared in the same way.
	 */
	private Bitmap mImgMod=null;

	public DecodeSlot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Hides every state view so nothing shows until a known state arrives, then caches the
		// children that update and setState write to.
		if (isInEditMode() == false) {
			findViewById(R.id.viewActive).setVisibility(View.GONE);
			findViewById(R.id.viewIdle).setVisibility(View.GONE);
			findViewById(R.id.viewLocked).setVisibility(View.GONE);
			findViewById(R.id.viewDoneXP).setVisibility(View.GONE);
			findViewById(R.id.viewDoneMod).setVisibility(View.GONE);
			findViewById(R.id.viewServer).setVisibility(View.GONE);
			
			mImgMediaType = (ImageView)findViewById(R.id.mediaType);
			mImgItemLevel = (ImageView)findViewById(R.id.itemLevel);
			mImgItemType  = (ImageView)findViewById(R.id.itemType);
			mProgress     = (FC3ProgressBar)findViewById(R.id.progress);
			
			mTxtCategory  = (TextView)findViewById(R.id.txtCategory);
			mTxtServerName= (TextView)findViewById(R.id.txtServerName);
			mTxtProgress  = (TextView)findViewById(R.id.txtProgress);
			mTxtDescription=(TextView)findViewById(R.id.txtDescription);

			mIconMod      = (ImageView)findViewById(R.id.iconReward);
			mTxtWeapon    = (TextView)findViewById(R.id.txtWeapon);
			mTxtItemType  = (TextView)findViewById(R.id.txtItemType);
			mTxtMod       = (TextView)findViewById(R.id.txtMod);
			mTxtTier      = (TextView)findViewById(R.id.txtTier);
			
			mTxtSecs      = (TextView)findViewById(R.id.txtSecs);
			mTxtMins      = (TextView)findViewById(R.id.txtMin);
			mTxtHours     = (TextView)findViewById(R.id.txtHour);
		
		}
	}
	
	public void setParent(DecodingLayout parent) {
		mParent = parent;
	}
	
	/**
	 * Must follow setParent, because the status comes from the parent. Indices 0 to 2 get a
	 * machine name; any other index keeps the old name but is still used to index the machine
	 * table.
	 */
	public void update(int index) {
		FarCry3Activity.makeUpperCase(mTxtServerName);
		mTxtServerName.setTypeface(FarCry3Activity.mGothic);
		mTxtProgress.setTypeface(FarCry3Activity.mGothic);
		mTxtCategory.setTypeface(FarCry3Activity.mGothic);
		mTxtItemType.setTypeface(FarCry3Activity.mGothic);
		mTxtSecs.setTypeface(FarCry3Activity.mGothic);
		mTxtMins.setTypeface(FarCry3Activity.mGothic);
		mTxtHours.setTypeface(FarCry3Activity.mGothic);

		mIndex = index;
		switch (index) {			
		case 0:
			mTxtServerName.setText(R.string.MP_Intel_Common_Machine1_Name);
			break;
		case 1:
				mTxtServerName.setText(R.string.MP_Intel_Common_Machine2_Name);
			break;
		case 2:
				mTxtServerName.setText(R.string.MP_Intel_Common_Machine3_Name);
			break;
		default:
			break;
		}
		
		// mIndex is set first because setState reads the machine table with it and passes it to
		// the parent.
		setState(mParent.getServerStatus(index, DecodingLayout.CURRENT_TIME));
		// The reward preview is filled in only in the active state, whose content is the active
		// view.
		if (mState == DecodingLayout.SERVER_ACTIVE) {
			Reward reward = DecodingLayout.mMachines[index].mReward;
			if (reward != null) {
				int time;
				// Truncated, not rounded: a progress of 0.749 gives 74.
				int percent = (int)(DecodingLayout.getServerProgress(mIndex,DecodingLayout.CURRENT_TIME)*100); 

				// On each call all three icons fall back to the unknown image, and the percent
				// checks below then uncover parts of the reward.
				findViewById(R.id.itemCategory).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.itemCategory)).setImageResource(R.drawable.unknown);
				findViewById(R.id.itemLevel).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.itemLevel)).setImageResource(R.drawable.unknown);	
				findViewById(R.id.itemType).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.itemType)).setImageResource(R.drawable.unknown);
				mTxtCategory.setVisibility(View.GONE);
				mTxtItemType.setVisibility(View.GONE);
				// From 25 percent the category shows: type 0 as text, type 1 as the weapon-mod
				// icon. Other types keep the unknown icon.
				if (percent >= 25) {
					if (reward.mType == 0) {
						mTxtCategory.setVisibility(View.VISIBLE);
						findViewById(R.id.itemCategory).setVisibility(View.GONE);
						
						// Descriptions change only inside each band, so 30 percent shows the
						// first-level text while 60 percent leaves the text to the next block.
						if (percent < 50) {
							((TextView)findViewById(R.id.txtDescription)).setText(R.string.MP_Intel_RewardPreview_XP_Level1);
						}
					} else if (reward.mType == 1) {
						mTxtCategory.setVisibility(View.GONE);
						findViewById(R.id.itemCategory).setVisibility(View.VISIBLE);
						((ImageView)findViewById(R.id.itemCategory)).setImageResource(R.drawable.weaponmod);
						
						if (percent < 50) {							
							((TextView)findViewById(R.id.txtDescription)).setText(R.string.MP_Intel_RewardPreview_WeaponMod_Level1);
						}
					}
				} else {
					mTxtDescription.setText(R.string.MP_Intel_RewardPreview_Desc_25);
					mTxtCategory.setVisibility(View.GONE);
					findViewById(R.id.itemCategory).setVisibility(View.VISIBLE);
					((ImageView)findViewById(R.id.itemCategory)).setImageResource(R.drawable.unknown);
				}
				
				// XP size follows fixed limits: mXP at or above mXPLarge picks the large image, at
				// or above mXPMedium the medium one, and anything lower the small one. Any
				// non-zero type takes the weapon icon.
				if (percent >= 50) {
					if (mImgWeapon == null) {
						if (reward.mType == 0) {
							if (reward.mXP >= DecodingLayout.mXPLarge) {
								mImgWeapon = FarCry3Activity.getBitmapFromAsset("rewards/reward_Large.png");
								if (percent < 75) {
									mTxtDescription.setText(R.string.MP_Intel_RewardPreview_XP_Level2_Large);
								}  
							} else if (reward.mXP >= DecodingLayout.mXPMedium) {
								mImgWeapon = FarCry3Activity.getBitmapFromAsset("rewards/reward_Medium.png");
								if (percent < 75) {
									mTxtDescription.setText(R.string.MP_Intel_RewardPreview_XP_Level2_Medium);
								}
							} else {
								mImgWeapon = FarCry3Activity.getBitmapFromAsset("rewards/reward_Small.png");
								if (percent < 75) {
									mTxtDescription.setText(R.string.MP_Intel_RewardPreview_XP_Level2_Small);
								}
							}
						} else {
							// The reward's weapon index is one above the index that Weapon and
							// Mods take, so each lookup subtracts 1.
							mImgWeapon = Weapon.getIcon(DecodingLayout.mMachines[mIndex].mReward.mWeaponIndex-1);
							if (percent < 75) {							
								String s = FarCry3Activity.getResString(R.string.MP_Intel_RewardPreview_WeaponMod_Level2);
								s = s.replace("[weapon_name]", Weapon.getName(reward.mWeaponIndex-1));
								mTxtDescription.setText(s);
							}
						}
					}
					mImgItemLevel.setImageBitmap(mImgWeapon);
				} 
				
				// The test is strictly above 75. At exactly 75, neither the second-level text,
				// which needs below 75, nor this text is set, so the description keeps its earlier
				// value.
				if (percent > 75) {
					if (reward.mType == 0) {
						mImgItemType.setVisibility(View.GONE);
						mTxtItemType.setVisibility(View.VISIBLE);
						mTxtItemType.setText(reward.mXP+"");
						
						String s = FarCry3Activity.getResString(R.string.MP_Intel_RewardPreview_XP_Level3);
						s = s.replace("[value]", reward.mXP+"");				
						mTxtDescription.setText(s);
					} else {
						mTxtItemType.setVisibility(View.GONE);
						mImgItemType.setVisibility(View.VISIBLE);
						if (mImgMod == null) {
							mImgMod = Mods.getIcon(DecodingLayout.mMachines[mIndex].mReward.mWeaponIndex-1, DecodingLayout.mMachines[mIndex].mReward.mModIndex);
						}
						mImgItemType.setImageBitmap(mImgMod);
						
						String s = FarCry3Activity.getResString(R.string.MP_Intel_RewardPreview_WeaponMod_Level3);
						s = s.replace("[weapon_name]", Weapon.getName(reward.mWeaponIndex-1));
						s = s.replace("[mod_name]", Mods.getName(reward.mWeaponIndex-1, reward.mModIndex));
						String tierstr="";
						// Tiers 0 to 5 map to their Mk strings; any other tier fills [mod_tier]
						// with an empty string.
						switch (reward.mTier) {
						case 0:
							tierstr = FarCry3Activity.getResString(R.string.MP_WeaponMods_Mk0);
							break;
						case 1:
							tierstr = FarCry3Activity.getResString(R.string.MP_WeaponMods_Mk1);
							break;
						case 2:
							tierstr = FarCry3Activity.getResString(R.string.MP_WeaponMods_Mk2);
							break;
						case 3:
							tierstr = FarCry3Activity.getResString(R.string.MP_WeaponMods_Mk3);
							break;
						case 4:
							tierstr = FarCry3Activity.getResString(R.string.MP_WeaponMods_Mk4);
							break;
						case 5:
							tierstr = FarCry3Activity.getResString(R.string.MP_WeaponMods_Mk5);
							break;
						default:
							break;
						}
						s = s.replace("[mod_tier]", tierstr);
						mTxtDescription.setText(s);
					}
				}
				
				// Treated as seconds and split down: 3725 gives 5 seconds and 62 minutes, which
				// becomes 2 minutes and 1 hour. Hours do not wrap, so 100 or more print with three
				// digits.
				time = DecodingLayout.getServerTimeRemaining(mIndex, DecodingLayout.CURRENT_TIME);
				int secs = time % 60;
				time /= 60;
				int mins = time % 60;
				time /= 60;
				int hours = time;
				mTxtSecs.setText(String.format("%02d", secs));
				mTxtMins.setText(String.format("%02d", mins));
				mTxtHours.setText(String.format("%02d", hours));
				
				if (mProgress != null)
					mProgress.setProgress(percent);

				if (mTxtProgress != null)
					mTxtProgress.setText(percent+"%");
			}
		}
	}
	
	public int getStatus() {
		return mState;
	}
	
	/**
	 * An unknown state hides the content views and does not notify the parent. Only a change of
	 * state redraws anything.
	 */
	public void setState(int state) {
		if (mState != state) {
			mState = state;
			mImgWeapon = null;
			mImgMod = null;
			
			// mImgMediaType is null if onFinishInflate ran in edit mode or has not run yet, so it
			// is looked up here.
			if (mImgMediaType == null) {
				mImgMediaType = (ImageView)findViewById(R.id.mediaType);
			}
			
			// Every state view is hidden first, so at most one of them is visible after the
			// switch.
			findViewById(R.id.viewActive).setVisibility(View.GONE);
			findViewById(R.id.viewIdle).setVisibility(View.GONE);
			findViewById(R.id.viewLocked).setVisibility(View.GONE);
			findViewById(R.id.viewDoneXP).setVisibility(View.GONE);
			findViewById(R.id.viewDoneMod).setVisibility(View.GONE);
			
			if (state != DecodingLayout.SERVER_UNKNOWN) {
				findViewById(R.id.viewServer).setVisibility(View.VISIBLE);
				if (state == DecodingLayout.SERVER_ACTIVE) {
					findViewById(R.id.txtProgress).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.txtProgress).setVisibility(View.INVISIBLE);
				}
				if (state == DecodingLayout.SERVER_LOCKED) {
					mImgMediaType.setImageResource(R.drawable.server_large_locked);		
				} else {
					mImgMediaType.setImageResource(R.drawable.server_large);
				}
				
				switch (state) {
				case DecodingLayout.SERVER_LOCKED:
					findViewById(R.id.viewLocked).setVisibility(View.VISIBLE);
					break;
				case DecodingLayout.SERVER_DONE: {
					// Needs mIndex set and a reward stored for this machine.
					Reward reward = DecodingLayout.mMachines[mIndex].mReward;
					if (reward.mType == 0) {
						// The finished text is upper-cased, stripped of one trailing period and
						// split at its first space into two views: 'AB CD EF.' gives 'AB' and ' CD
						// EF', with the space kept. With no space after the first character, the
						// whole text goes in the first view and the second is hidden.
						String s = FarCry3Activity.getResString(R.string.MP_Intel_ServerStatus_Decoding_Finished);
						s = s.toUpperCase(Locale.getDefault());
						if (s.endsWith(".")) {
							s = s.substring(0, s.length()-1);
						}
						int lastSpace = s.indexOf(" ");
						if (lastSpace > 0) {
							((TextView)findViewById(R.id.txtDecodingXP)).setText(s.substring(0,lastSpace));
							((TextView)findViewById(R.id.txtFinishedXP)).setText(s.substring(lastSpace));
						} else {
							((TextView)findViewById(R.id.txtDecodingXP)).setText(s);
							findViewById(R.id.txtFinishedXP).setVisibility(View.GONE);
						}
						findViewById(R.id.viewDoneXP).setVisibility(View.VISIBLE);
						
						((TextView)findViewById(R.id.txtXPReward)).setText(FarCry3Activity.getResString(R.string.MP_Intel_RewardPreview_XP_Level3).replace("[value]", reward.mXP+""));
						
						// Keeps only the first sentence, with [value] filled in and a period added
						// back. parts is empty only when the text is nothing but periods.
						s = FarCry3Activity.getResString(R.string.strDecodingProcess);
						String[] parts = s.split("\\.");  
						if (parts.length > 0) {
							((TextView)findViewById(R.id.txtResult)).setText((parts[0].replace("[value]", reward.mXP+""))+".");						
						} else {
							((TextView)findViewById(R.id.txtResult)).setText( s.replace("[value]", reward.mXP+""));						
						}
					} else {
						// A negative weapon index leaves every done view hidden.
						if (reward.mWeaponIndex >= 0) {
							findViewById(R.id.viewDoneMod).setVisibility(View.VISIBLE);
							mTxtWeapon.setText(Weapon.getName(reward.mWeaponIndex-1));
							mTxtWeapon.setTypeface(FarCry3Activity.mGothic);
							mTxtMod.setText(Mods.getName(reward.mWeaponIndex-1, reward.mModIndex));
							mTxtMod.setTypeface(FarCry3Activity.mGothic);
							// Here the tier is shown as a plain number after 'Mk', not through the
							// localized Mk strings that the preview uses.
							mTxtTier.setText("Mk "+reward.mTier);

							mIconMod.setImageBitmap(Weapon.getIcon(reward.mWeaponIndex-1));
													
							String s = FarCry3Activity.getResString(R.string.MP_Intel_ServerStatus_Decoding_Finished);
							s = s.toUpperCase(Locale.getDefault());
							if (s.endsWith(".")) {
								s = s.substring(0, s.length()-1);
							}
							// Unlike the XP branch, this splits at the last space: 'AB CD EF.'
							// gives 'AB CD' and ' EF'.
							int lastSpace = s.lastIndexOf(" ");
							if (lastSpace > 0) {
								((TextView)findViewById(R.id.txtDecodingMod)).setText(s.substring(0,lastSpace));
								((TextView)findViewById(R.id.txtFinishedMod)).setText(s.substring(lastSpace));
							} else {
								((TextView)findViewById(R.id.txtDecodingMod)).setText(s);
								findViewById(R.id.txtFinishedMod).setVisibility(View.GONE);
							}
						}
					}
					}
					break;
				case DecodingLayout.SERVER_ACTIVE:
					findViewById(R.id.viewActive).setVisibility(View.VISIBLE);
					break;
				case DecodingLayout.SERVER_IDLE:
					findViewById(R.id.viewIdle).setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				
				// The parent learns only of real changes to known states. A null parent is skipped
				// here, though update needs one.
				if (mParent != null) {
					mParent.setState(mIndex, state);
				}
			}
		}
	}
}
