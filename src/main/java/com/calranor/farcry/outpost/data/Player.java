/*
 * Parses a stats reply into public fields, then derives level progress and accuracy text from
 * them. loadJSON reads the "basic" block for totals and the emblem. It then walks the "weapon"
 * block, whose keys are 1-based weapon numbers, to fill per-weapon ranks and sum shot counts. It
 * sizes its arrays from Weapon.mWeapons, so that list must be loaded first. It sets mHasData only
 * after a parse that throws nothing.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.WebAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player
{
	public String mAccountName;
	public String mEmblem;
	public String mToken;
	public String mPassword;
	public String mUbiID;
	public String mPID;

	public String mPlatform;

	public int mXP = 0;
	public int mRank = 0;
	public int mKills = 0;
	public int mDeaths = 0;
	public int mWins = 0;
	public int mLosses = 0;
	public int mShotsFired = 0;
	public int mShotsHit = 0;
	public int mWeekliesDone = 0;
	public int mDailiesDone = 0;
	public double mTimePlayed = 0;
	public int mNextLevelXP = 0;
	public int mThisLevelXP = 0;

	public int[] mWeaponRanks;
	public int[] mTopWeapons = new int[4];
	public int[] mTopWeaponKills = new int[4];
		
	public boolean mHasData = false;

	public Player(){
	}

	/**
	 * If a JSONException is thrown partway through, it is logged, the fields set before it stay
	 * updated, and mHasData is unchanged.
	 */
	public void loadJSON(String content, int requestType)
	{
		try
		{
			JSONObject jObject = new JSONObject(content);
			JSONObject jObjectBasic = jObject.getJSONObject("basic");

			mXP = jObjectBasic.getInt("xp");
			mRank = jObjectBasic.getInt("level");
			mDeaths = jObjectBasic.getInt("deaths");
			mKills = jObjectBasic.getInt("kills");
			mWins = jObjectBasic.getInt("match_wins");
			mLosses = jObjectBasic.getInt("match_losses");
			mDailiesDone = jObjectBasic.getInt("dailychallenges_task_done");
			mWeekliesDone = jObjectBasic.getInt("weeklychallenges_task_done");
			mThisLevelXP = jObjectBasic.getInt("thisLevelXP");
			mNextLevelXP = jObjectBasic.getInt("nextLevelXP");

			// a friend's stats carry the id inside the "basic" block
			if(requestType == WebAPI.FRIEND_STATS)
			{
				mPID = "" + jObjectBasic.getInt("client_id");
			}
			else
			{
				mPID = "" + jObject.getInt("clientPID");
			}

			if(jObjectBasic.has("playtime") && !jObjectBasic.isNull("playtime"))
			{
				mTimePlayed = jObjectBasic.getDouble("playtime");
			}
			else
			{
				mTimePlayed = 0;
			}

			String emblem = jObjectBasic.getString("emblem");
			String[] emblemUrl = emblem.split("/");
			// Keeps only the last path segment, so "a/b/emblem.png" becomes "emblem.png".
			mEmblem = emblemUrl[emblemUrl.length-1];

			int[] weaponKills;

			// Kills are stored at the 1-based weapon number itself, so this array needs one extra
			// slot and slot 0 stays unused. Ranks are stored at the number minus one and start at
			// 1.
			weaponKills = new int[Weapon.mWeapons.size() + 1];
			mWeaponRanks = new int[Weapon.mWeapons.size()];

			for (int j =0; j<mWeaponRanks.length; j++)
			{
				weaponKills[j] = 0;
				mWeaponRanks[j] = 1;
			}

			mShotsHit = 0;
			mShotsFired = 0;

			JSONObject jObjectWeapon = jObject.getJSONObject("weapon");
			JSONArray weaponArray = jObjectWeapon.names();
			for(int i = 0; i < weaponArray.length(); i++)
			{
				int index = 0;

				try
				{
					// A non-numeric key throws NumberFormatException, which is caught below, so
					// that entry is skipped entirely, shots included.
					index = Integer.parseInt(weaponArray.getString(i));
					JSONObject jWeapon = jObjectWeapon.getJSONObject("" + index);

					if (index <= Weapon.mWeapons.size() && index > 0)
					{
						if(jWeapon.has("level"))
						{
							mWeaponRanks[index-1] = jWeapon.getInt("level");
						}
						if(jWeapon.has("weapon_kill"))
						{
							weaponKills[index] = jWeapon.getInt("weapon_kill");
						}
						if (Weapon.mWeapons.get(index - 1).sName.equalsIgnoreCase("LPO-50"))
						{
							mWeaponRanks[index-1] = 1;
							weaponKills[index] = 0;
						}
					}
					// Shots are summed for every numeric key, even one outside 1..size whose rank
					// and kills were skipped.
					if (jWeapon.has("weapon_shots_hit"))
					{
						mShotsHit += jWeapon.getInt("weapon_shots_hit");
					}
					if (jWeapon.has("weapon_shots_fired"))
					{
						mShotsFired += jWeapon.getInt("weapon_shots_fired");
					}
				}
				catch(NumberFormatException ignored){}
			}

			// Each load resets the top four slots to weapons 1 to 4 with zero kills.
			for (int i=0; i<4; i++)
			{
				mTopWeapons[i] = i+1;
				mTopWeaponKills[i] = 0;
			}

			mHasData = true;
		}
		catch (JSONException e)
		{
			DebugLog.exception(e);
		}
	}

	public float getLevelProgress()
	{
		if (mNextLevelXP == 0)
			return -1.0f;

		// Gives the fraction of the way from this level's XP to the next: 1500 XP between 1000 and
		// 2000 gives 0.5. The -1 above flags missing level data.
		return ((float)mXP - (float)mThisLevelXP) / ((float)mNextLevelXP - (float)mThisLevelXP);
	}
	
	public String getRankIcon()
	{
		return mEmblem;
	}

	public String getAccuracyString()
	{
		if (mShotsFired == 0)
			return "0%";

		// Integer division truncates: 7 hits of 9 shots gives 700/9 = 77, so "77%".
		return (mShotsHit * 100 / mShotsFired) + "%";
	}
}
