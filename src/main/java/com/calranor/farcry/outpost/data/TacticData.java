/*
 * Builds two static lookup tables from four lowercase tactic keys to Android string resource IDs,
 * one for names and one for descriptions. init replaces both maps with fresh ones, and close
 * empties and nulls them. The fields are therefore null before init and after close.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.R;

import java.util.HashMap;

public class TacticData {

	public static HashMap<String, Integer> mNameMap = null;
	public static HashMap<String, Integer> mDescMap = null;

	static public void init()
	{
		mNameMap = new HashMap<String, Integer>();
		mNameMap.put("healthboost", Integer.valueOf(R.string.MP_Tactic_Triggered_HealthBoost));
		mNameMap.put("healthregeneration", Integer.valueOf(R.string.MP_Tactic_Triggered_HealthRegeneration));
		mNameMap.put("focus", Integer.valueOf(R.string.MP_Tactic_Triggered_Focus));
		mNameMap.put("haste", Integer.valueOf(R.string.MP_Tactic_Triggered_Haste));

		mDescMap = new HashMap<String, Integer>();
		mDescMap.put("healthboost", Integer.valueOf(R.string.MP_Tactic_Triggered_HealthBoost_Desc));
		mDescMap.put("healthregeneration", Integer.valueOf(R.string.MP_Tactic_Triggered_HealthRegeneration_Desc));
		mDescMap.put("focus", Integer.valueOf(R.string.MP_Tactic_Triggered_Focus_Desc));
		mDescMap.put("haste", Integer.valueOf(R.string.MP_Tactic_Triggered_Haste_Desc));
	}
	static public void close()
	{
		if (mNameMap != null)
		{
			mNameMap.clear();
		}

		if (mDescMap != null)
		{
			mDescMap.clear();
		}

		// Both fields end null whatever their earlier state, so close can run twice or before
		// init.
		mNameMap = null;
		mDescMap = null;
	}
}
