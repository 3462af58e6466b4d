/*
 * Feeds a ListView with a player statistics screen made of four kinds of row: one overview row,
 * one top-weapons row, one awards header and one row per medal. Each row's data is read on demand
 * from the StatsLayout passed in, which supplies the current Player, the weapon ranking and the
 * medals. getCount and getItemViewType fix the row layout. getView sends each position to a
 * builder that inflates only when no recycled view is given and then binds every field again. An
 * exception while counting gives zero rows, and one while building is logged and gives a null
 * view.
 */
package com.calranor.farcry.outpost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.farcry.outpost.ComparisonBar;
import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.Gauge;
import com.calranor.farcry.outpost.MedalItem;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.TopWeaponItem;
import com.calranor.farcry.outpost.data.Player;
import com.calranor.farcry.outpost.layouts.StatsLayout;

import java.util.Locale;

public class StatsAdapter extends ArrayAdapter<View> {
	/**
	 * Number of distinct row layouts, reported to the ListView so a recycled view is only offered
	 * to rows of the same kind; getCount also starts from it.
	 */
	private static final int TYPE_COUNT = 4;
	
	/**
	 * Source of all displayed data: the player, the weapon ranking and the medals. Set once in the
	 * constructor.
	 */
	private StatsLayout mParent;
	
	public StatsAdapter(Context context, int textViewResourceId, StatsLayout parent) {
		super(context, textViewResourceId);
		mParent = parent;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT ;
	}	
	
	@Override
	public int getCount() {
		// Row count is 3 fixed rows plus one per medal (4 + medals - 1), computed the same way
		// whether or not there are weapons. With 5 medals that gives 8 rows, and positions 3 to 7
		// hold medals 0 to 4. If reading the parent throws, the catch falls through to 0 rows.
		try {
			int mCount = TYPE_COUNT;
			
			if (mParent.getWeaponCount() > 0) {
				mCount += mParent.getMedalCount() - 1;
			}
			else {
				mCount += mParent.getMedalCount() - 1;
			}
			
			return mCount;
		}
		catch (Exception e) {
		}
		
		return 0;
	}
	
	/**
	 * Position 3 also maps to type 3, so it is the first medal row. Positions 0, 1 and 2 map to
	 * themselves, so every value stays in the 0 to 3 range that getViewTypeCount reports.
	 */
	@Override
	public int getItemViewType(int position) {
		// Rows 0-2 are overview, weapons and header; everything after is a medal row
		return (position > 3) ? 3 : position;
	}
	
	
	/**
	 * Binds the current player's summary to the overview layout. A recycled view comes back with
	 * its old contents, so every field is set again on each call, not only after inflating.
	 */
	private View createOverviewView(View convertView, ViewGroup parent) {
		View mContentView = convertView;
		
		if (mContentView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContentView = inflater.inflate(R.layout.stats_overview,parent, false);
		}
		
		final Gauge mKDGauge = (Gauge)mContentView.findViewById(R.id.kd_gauge);
		final Gauge mWLGauge = (Gauge)mContentView.findViewById(R.id.wl_gauge);
		final ImageView mImgEmblem = (ImageView)mContentView.findViewById(R.id.imgEmblem);
		final TextView mTxtAccuracy = (TextView)mContentView.findViewById(R.id.txtAccuracyValue);
		final TextView mTxtShotsFired = (TextView)mContentView.findViewById(R.id.txtShotsFired);
		final TextView mTxtDailyChallenges = (TextView)mContentView.findViewById(R.id.txtDailyChallenge);
		final TextView mTxtWeeklyChallenges = (TextView)mContentView.findViewById(R.id.txtWeeklyChallenge);
		final TextView mTxtHours = (TextView)mContentView.findViewById(R.id.txtHours);
		final TextView mTxtMins = (TextView)mContentView.findViewById(R.id.txtMins);
		final TextView mTxtLevel = (TextView)mContentView.findViewById(R.id.txtLevel);
		final TextView mTxtNextLevel = (TextView)mContentView.findViewById(R.id.txtNextLevelValue);
		final TextView mTxtKills = (TextView)mContentView.findViewById(R.id.txtKills);
		final TextView mTxtDeaths = (TextView)mContentView.findViewById(R.id.txtDeaths);
		final TextView mTxtWins = (TextView)mContentView.findViewById(R.id.txtWins);
		final TextView mTxtLosses = (TextView)mContentView.findViewById(R.id.txtLosses);
		final TextView mTxtLevelValue = (TextView)mContentView.findViewById(R.id.txtLevelValue);
		final TextView mTxtUserName = (TextView)mContentView.findViewById(R.id.txtProfileName);
		final ComparisonBar mLevelProgress = (ComparisonBar)mContentView.findViewById(R.id.barLevelStats);
		final TextView mTxtTotalXP = (TextView)mContentView.findViewById(R.id.txtTotalXPValue);
		
		mLevelProgress.setBitmap(R.drawable.stats_bar);
		
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtTimePlayed));
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtTotalXP));
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtKDRatio));
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtWLRatio));
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtLevel));
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtNextLevel));
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtAccuracy));
		FarCry3Activity.setGothic((TextView)mContentView.findViewById(R.id.txtCompletedChallenges));
		FarCry3Activity.setGothic(mTxtDailyChallenges);
		FarCry3Activity.setGothic(mTxtWeeklyChallenges);
		FarCry3Activity.setGothic(mTxtAccuracy);
		FarCry3Activity.setGothic(mTxtNextLevel);
		FarCry3Activity.setGothic(mTxtTotalXP);
		FarCry3Activity.setGothic(mTxtLevel);
		FarCry3Activity.setGothic(mTxtLevelValue);		
		FarCry3Activity.setGothic(mTxtHours);
		FarCry3Activity.setGothic(mTxtMins);
		FarCry3Activity.setGothic(mTxtKills);
		FarCry3Activity.setGothic(mTxtDeaths);
		FarCry3Activity.setGothic(mTxtWins);
		FarCry3Activity.setGothic(mTxtLosses);		
				
		
		final Player mCurrentPlayer = mParent.getCurrentPlayer();
						
		mTxtUserName.setText(mCurrentPlayer.mAccountName);
		// mTimePlayed is treated as seconds and truncated to int. It becomes whole minutes, then
		// minutes past the hour, then whole hours, and the hours are not wrapped. For 7384 seconds
		// that is 123 minutes, shown as "03" minutes and "02" hours.
		int mSecsPlayed = (int)mCurrentPlayer.mTimePlayed;
		mSecsPlayed = mSecsPlayed / 60;
		mTxtMins.setText(String.format("%02d", mSecsPlayed%60));
		mSecsPlayed = mSecsPlayed / 60;
		mTxtHours.setText(String.format("%02d", mSecsPlayed));		
		mTxtLevelValue.setText("" + mCurrentPlayer.mRank);
		mImgEmblem.setImageBitmap(FarCry3Activity.getBitmapFromAsset("emblems/" + mCurrentPlayer.getRankIcon()));
		mTxtTotalXP.setText("" + mCurrentPlayer.mXP);
		// Shows progress within the current level as gained/needed, both measured from the level's
		// starting XP. With 1500 XP, a level starting at 1000 and the next at 2000, [value]
		// becomes 500/1000.
		String mNextLevel = FarCry3Activity.getResString(R.string.MP_Intel_RewardPreview_XP_Level3).replace("[value]", "" +  (mCurrentPlayer.mXP - mCurrentPlayer.mThisLevelXP) + "/" + (mCurrentPlayer.mNextLevelXP - mCurrentPlayer.mThisLevelXP));
		mTxtNextLevel.setText(mNextLevel.toUpperCase(Locale.getDefault()));		
		
		double value = mCurrentPlayer.getLevelProgress();
		
		mLevelProgress.setOldValue(value);
		mLevelProgress.setProgress(value);
		
		// Only the gauge uses the adjusted pair. The text fields below read the raw kills and
		// deaths, so a player with 7 kills and 0 deaths sees 0 deaths and a ratio of 7.
		int good = mCurrentPlayer.mKills;
		int bad = mCurrentPlayer.mDeaths;
		
		// Avoid division by zero; 0/0 is shown as a 1:1 ratio
		if (bad == 0) {
			bad = 1;
			
			if (good == 0) {
				good = 1;
			}			
		}
		
		mKDGauge.setRatio((float)good / (float)bad);
		
		mTxtKills.setText("" + mCurrentPlayer.mKills);
		mTxtDeaths.setText("" + mCurrentPlayer.mDeaths);
		
		// Wins over losses get the same zero handling, so 0 wins and 0 losses show a ratio of 1.
		good = mCurrentPlayer.mWins;
		bad = mCurrentPlayer.mLosses;
		
		if (bad == 0) {
			bad = 1;
			
			if (good == 0) {
				good = 1;
			}
		}
		
		mWLGauge.setRatio((float)good / (float)bad);
		
		mTxtWins.setText("" + mCurrentPlayer.mWins);
		mTxtLosses.setText("" + mCurrentPlayer.mLosses);
		mTxtAccuracy.setText(mCurrentPlayer.getAccuracyString());		
		mTxtShotsFired.setText(FarCry3Activity.getResString(R.string.strShotsFired).replace("[value]", "" +  mCurrentPlayer.mShotsFired));
		mTxtDailyChallenges.setText("" +  mCurrentPlayer.mDailiesDone);
		mTxtWeeklyChallenges.setText("" +  mCurrentPlayer.mWeekliesDone);
		
		return mContentView;
	}
	
	/**
	 * Fills up to four top-weapon slots. Slot i is shown only when the parent has more than i
	 * weapons, and it gets weapon i's index and kill count. Each branch sets visibility both ways,
	 * because a recycled row may arrive with slots hidden or shown by an earlier bind. Slots
	 * alternate odd-row and even-row colours.
	 */
	private View createWeaponView(View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.statsweapon, parent, false);
	    }

		final TopWeaponItem twi = (TopWeaponItem)v.findViewById(R.id.topweapon1);
						
		if (mParent.getWeaponCount() > 0) {
			twi.setVisibility(View.VISIBLE);
			v.findViewById(R.id.txtTopWeapon).setVisibility(View.VISIBLE);
			twi.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
			twi.init(mParent.getWeaponIndex(0), mParent.getWeaponKills(0));
		}
		else {
			// With no weapons, the heading is hidden along with the first slot.
			v.findViewById(R.id.txtTopWeapon).setVisibility(View.GONE);
			twi.setVisibility(View.GONE);
		}		
		
		final TopWeaponItem twi2 = (TopWeaponItem)v.findViewById(R.id.topweapon2);
			
		if (mParent.getWeaponCount() > 1) {
			twi2.setVisibility(View.VISIBLE);
			twi2.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
			twi2.init(mParent.getWeaponIndex(1), mParent.getWeaponKills(1));
		}
		else {
			twi2.setVisibility(View.GONE);
		}
		
		final TopWeaponItem twi3 = (TopWeaponItem)v.findViewById(R.id.topweapon3);
		
		if (mParent.getWeaponCount() > 2) {
			twi3.setVisibility(View.VISIBLE);
			twi3.init(mParent.getWeaponIndex(2), mParent.getWeaponKills(2));
			twi3.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
		}
		else {
			twi3.setVisibility(View.GONE);
		}
		
		final TopWeaponItem twi4 = (TopWeaponItem)v.findViewById(R.id.topweapon4);
		
		if (mParent.getWeaponCount() > 3 ) {
			twi4.setVisibility(View.VISIBLE);
			twi4.init(mParent.getWeaponIndex(3), mParent.getWeaponKills(3));
			twi4.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		}
		else {
			twi4.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	/**
	 * The header layout's root must itself be a TextView, because the whole inflated view is cast
	 * to one. Otherwise the cast throws and getView returns null.
	 */
	private View createHeaderView(View convertView, int textResId, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.stats_header, parent, false);
	    }
		
		final TextView tv = (TextView)v;
		tv.setText(textResId);
		
		return v;
	}
	
	/**
	 * medalId is the index passed to the parent's getMedal. Its parity, not the list position,
	 * picks the row colour, so medal 0 gets the even-row colour.
	 */
	private View createMedalView(View convertView, int medalId, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.medalitem, parent, false);
	    }
		
		final MedalItem mi = (MedalItem)v;
		mi.setMedal(mParent.getMedal(medalId));
		
		if ((medalId % 2) == 0) {
			mi.findViewById(R.id.medalbg).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		}
		else {
			mi.findViewById(R.id.medalbg).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
		}		
		
		return v;
	}	
	
	/**
	 * Dispatches by view type, so the convertView handed to each builder comes from a row of the
	 * same type. Failures are logged and a null view is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			View rowView = null;
			
			switch (getItemViewType(position)) {
				case 0:				
					rowView = createOverviewView(convertView, parent);
				break;
				
				case 1:
					rowView = createWeaponView(convertView, parent);
				break;
				
				case 2:
					rowView = createHeaderView(convertView, R.string.strAwards, parent);
				break;
				
				case 3:
					// Medal rows start at position 3, so position 3 shows medal 0.
					rowView = createMedalView(convertView, position - 3, parent);
				break;
			}			
		
			return rowView;
		}
		catch (Exception e) {
			DebugLog.exception(e);
		}
		
		return null;
	}
}
