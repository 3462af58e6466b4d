/*
 * Builds three static lookup tables to Android string resource IDs. Thirteen lowercase skill keys
 * map to names, the same thirteen keys map to descriptions, and the three category words weapon,
 * hunter and support map to category names. init replaces every map with a fresh one, and close
 * empties and nulls all three, so the fields are null until init runs.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.R;

import java.util.HashMap;

public class SkillData
{
	public static HashMap<String, Integer> mNameMap = null;
	public static HashMap<String, Integer> mDescMap = null;
	/**
	 * This map is keyed by category word, not by skill key, so looking up a skill key here returns
	 * null.
	 */
	public static HashMap<String, Integer> mCatMap = null;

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

		if (mCatMap != null)
		{
			mCatMap.clear();
		}

		// All three fields end null whatever their earlier state, so close can run twice or before
		// init.
		mCatMap = null;
		mNameMap = null;
		mDescMap = null;
	}

	static public void init()
	{
		// Each map is built new, so a second init discards the old entries instead of merging
		// them.
		mNameMap = new HashMap<String, Integer>();
		// Keys must be all lowercase to match, because HashMap lookups are case-sensitive.
		mNameMap.put("fasterreload", Integer.valueOf(R.string.MP_Skill_Weapon_FasterReload));
		mNameMap.put("quickdraw", Integer.valueOf(R.string.MP_Skill_Weapon_QuickDraw));
		mNameMap.put("fastaim", Integer.valueOf(R.string.MP_Skill_Weapon_FastAim));
		mNameMap.put("snapshooting", Integer.valueOf(R.string.MP_Skill_Weapon_SnapShooting));
		mNameMap.put("fastermovement", Integer.valueOf(R.string.MP_Skill_Hunter_FasterMovement));
		mNameMap.put("quietfootsteps", Integer.valueOf(R.string.MP_Skill_Hunter_QuietFootSteps));
		mNameMap.put("bloodlust", Integer.valueOf(R.string.MP_Skill_Hunter_BloodLust));
		mNameMap.put("sixthsense", Integer.valueOf(R.string.MP_Skill_Hunter_SixthSense));
		mNameMap.put("steadyfeet", Integer.valueOf(R.string.MP_Skill_Hunter_SteadyFeet));
		mNameMap.put("scrounger", Integer.valueOf(R.string.MP_Skill_Hunter_Scrounger));
		mNameMap.put("loudvoice", Integer.valueOf(R.string.MP_Skill_Support_LoudVoice));
		mNameMap.put("scout", Integer.valueOf(R.string.MP_Skill_Support_Scout));
		mNameMap.put("medic", Integer.valueOf(R.string.MP_Skill_Support_Medic));

		// Uses exactly the keys of mNameMap, so every skill with a name also has a description.
		mDescMap = new HashMap<String, Integer>();
		mDescMap.put("fasterreload", Integer.valueOf(R.string.MP_Skill_Weapon_FasterReload_Desc));
		mDescMap.put("quickdraw", Integer.valueOf(R.string.MP_Skill_Weapon_QuickDraw_Desc));
		mDescMap.put("fastaim", Integer.valueOf(R.string.MP_Skill_Weapon_FastAim_Desc));
		mDescMap.put("snapshooting", Integer.valueOf(R.string.MP_Skill_Weapon_SnapShooting_Desc));
		mDescMap.put("fastermovement", Integer.valueOf(R.string.MP_Skill_Hunter_FasterMovement_Desc));
		mDescMap.put("quietfootsteps", Integer.valueOf(R.string.MP_Skill_Hunter_QuietFootSteps_Desc));
		mDescMap.put("bloodlust", Integer.valueOf(R.string.MP_Skill_Hunter_BloodLust_Desc));
		mDescMap.put("sixthsense", Integer.valueOf(R.string.MP_Skill_Hunter_SixthSense_Desc));
		mDescMap.put("steadyfeet", Integer.valueOf(R.string.MP_Skill_Hunter_SteadyFeet_Desc));
		mDescMap.put("scrounger", Integer.valueOf(R.string.MP_Skill_Hunter_Scrounger_Desc));
		mDescMap.put("loudvoice", Integer.valueOf(R.string.MP_Skill_Support_LoudVoice_Desc));
		mDescMap.put("scout", Integer.valueOf(R.string.MP_Skill_Support_Scout_Desc));
		mDescMap.put("medic", Integer.valueOf(R.string.MP_Skill_Support_Medic_Desc));

		// The resource names group the skills as four weapon, six hunter and three support.
		mCatMap = new HashMap<String, Integer>();
		mCatMap.put("weapon", Integer.valueOf(R.string.MP_ClassCustom_Skill_Category_Weapon));
		mCatMap.put("hunter", Integer.valueOf(R.string.MP_ClassCustom_Skill_Category_Hunter));
		mCatMap.put("support", Integer.valueOf(R.string.MP_ClassCustom_Skill_Category_Support));
	}
}
