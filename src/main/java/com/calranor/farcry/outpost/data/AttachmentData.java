/*
 * Builds three static lookup tables that map lowercase weapon-upgrade keys to Android string
 * resource ids: upgrade category labels, upgrade descriptions and upgrade names. All three are
 * null until init() runs; close() empties them and sets them back to null. The description and
 * name maps share the same 28 keys, grouped by the four category words in the category map. A few
 * keys hold -1 instead of a resource id.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.R;

import java.util.HashMap;

public class AttachmentData {
	/**
	 * Null until init(); reading before then throws NullPointerException.
	 */
	public static HashMap<String, Integer> mNameMap = null;
	public static HashMap<String, Integer> mDescMap = null;
	public static HashMap<String, Integer> mCatMap= null;


	/**
	 * Clears in a different order from init(), which does not matter because each map is
	 * independent; the fields are null afterwards.
	 */
	public static void close() {
		if (mNameMap != null) {
			mNameMap.clear();
		}
		if (mCatMap != null) {
			mCatMap.clear();
		}
		if (mDescMap != null) {
			mDescMap.clear();
		}
		mCatMap = null;
		mDescMap = null;
		mNameMap = null;
	}

	/**
	 * Each call replaces the maps with new ones, so repeated calls do not merge with earlier
	 * contents.
	 */
	public static void init() {
		// Four category words; the description and name keys below fall into these same four
		// groups.
		mCatMap = new HashMap<String, Integer>();
		mCatMap.put("scope", R.string.MP_ClassCustom_Upgrade_Category_Scope);
		mCatMap.put("ammo", R.string.MP_ClassCustom_Upgrade_Category_Ammo);
		mCatMap.put("magazine",
				R.string.MP_ClassCustom_Upgrade_Category_Magazine);
		mCatMap.put("front", R.string.MP_ClassCustom_Upgrade_Category_Front);

		// The keys here match mNameMap's keys one for one.
		mDescMap = new HashMap<String, Integer>();
		mDescMap.put("reddot", R.string.MP_WeaponUpgrade_Scope_RedDot_Desc);
		mDescMap.put("marksman", R.string.MP_WeaponUpgrade_Scope_Marksman_Desc);
		// These keys are present but hold -1, not a resource id. containsKey() is true for them,
		// unlike an unknown key, whose get() returns null. A caller must therefore test for -1
		// before passing the value to a string lookup. Unboxing the null from an unknown key into
		// an int throws NullPointerException.
		mDescMap.put("nightvision", -1);
		mDescMap.put("thermal", -1);
		mDescMap.put("reflexsight",
				R.string.MP_WeaponUpgrade_Scope_ReflexSight_Desc);
		mDescMap.put("crosshair", R.string.MP_WeaponUpgrade_Scope_Crosshair_Desc);
		mDescMap.put("ironsightupgrade",
				R.string.MP_WeaponUpgrade_Scope_IronSightUpgrade_Desc);
		mDescMap.put("highpoweredscope",
				R.string.MP_WeaponUpgrade_Scope_HighPoweredScope_Desc);
		mDescMap.put("illuminatedscope",
				R.string.MP_WeaponUpgrade_Scope_IlluminatedScope_Desc);
		mDescMap.put("optical", R.string.MP_WeaponUpgrade_Scope_Optical_Desc);
		mDescMap.put("bowreddot", R.string.MP_WeaponUpgrade_Scope_BowRedDot_Desc);

		// Ammo group; slugammo and poisonarrow below also hold -1.
		mDescMap.put("armorpiercing",
				R.string.MP_WeaponUpgrade_Ammo_ArmorPiercing_Desc);
		mDescMap.put("hollowpoint", R.string.MP_WeaponUpgrade_Ammo_HollowPoint_Desc);
		mDescMap.put("hotload", R.string.MP_WeaponUpgrade_Ammo_HotLoad_Desc);
		mDescMap.put("slugammo", -1);
		mDescMap.put("reducedrecoil",
				R.string.MP_WeaponUpgrade_Ammo_ReducedRecoil_Desc);
		mDescMap.put("explosivearrow",
				R.string.MP_WeaponUpgrade_Ammo_ExplosiveArrow_Desc);
		mDescMap.put("firearrow", R.string.MP_WeaponUpgrade_Ammo_FireArrow_Desc);
		mDescMap.put("poisonarrow", -1);

		// Magazine group, only two keys.
		mDescMap.put("largemagazines",
				R.string.MP_WeaponUpgrade_Magazine_LargeMagazines_Desc);
		mDescMap.put("quickfire", R.string.MP_WeaponUpgrade_Magazine_QuickFire_Desc);

		// Front group.
		mDescMap.put("silencer", R.string.MP_WeaponUpgrade_Front_Silencer_Desc);
		mDescMap.put("longbarrel",
				R.string.MP_WeaponUpgrade_Front_LongBarrel_Desc);
		mDescMap.put("fullchoke", R.string.MP_WeaponUpgrade_Front_FullChoke_Desc);
		mDescMap.put("muzzlebreak",
				R.string.MP_WeaponUpgrade_Front_MuzzleBreak_Desc);
		mDescMap.put("reducedsway",
				R.string.MP_WeaponUpgrade_Front_ReducedSway_Desc);
		mDescMap.put("heavybarrel",
				R.string.MP_WeaponUpgrade_Front_HeavyBarrel_Desc);
		mDescMap.put("silencersniper",
				R.string.MP_WeaponUpgrade_Front_SilencerSniper_Desc);

		// Name ids use the same keys as the description map, with -1 for the same four keys:
		// nightvision, thermal, slugammo and poisonarrow.
		mNameMap = new HashMap<String, Integer>();
		mNameMap.put("reddot", R.string.MP_WeaponUpgrade_Scope_RedDot);
		mNameMap.put("marksman", R.string.MP_WeaponUpgrade_Scope_Marksman);
		mNameMap.put("nightvision", -1);
		mNameMap.put("thermal", -1);
		mNameMap.put("reflexsight", R.string.MP_WeaponUpgrade_Scope_ReflexSight);
		mNameMap.put("crosshair", R.string.MP_WeaponUpgrade_Scope_Crosshair);
		mNameMap.put("ironsightupgrade",
				R.string.MP_WeaponUpgrade_Scope_IronSightUpgrade);
		mNameMap.put("highpoweredscope",
				R.string.MP_WeaponUpgrade_Scope_HighPoweredScope);
		mNameMap.put("illuminatedscope",
				R.string.MP_WeaponUpgrade_Scope_IlluminatedScope);
		mNameMap.put("optical", R.string.MP_WeaponUpgrade_Scope_Optical);
		mNameMap.put("bowreddot", R.string.MP_WeaponUpgrade_Scope_BowRedDot);

		mNameMap.put("armorpiercing", R.string.MP_WeaponUpgrade_Ammo_ArmorPiercing);
		mNameMap.put("hollowpoint", R.string.MP_WeaponUpgrade_Ammo_HollowPoint);
		mNameMap.put("hotload", R.string.MP_WeaponUpgrade_Ammo_HotLoad);
		mNameMap.put("slugammo", -1);
		mNameMap.put("reducedrecoil", R.string.MP_WeaponUpgrade_Ammo_ReducedRecoil);
		mNameMap.put("explosivearrow",
				R.string.MP_WeaponUpgrade_Ammo_ExplosiveArrow);
		mNameMap.put("firearrow", R.string.MP_WeaponUpgrade_Ammo_FireArrow);
		mNameMap.put("poisonarrow", -1);

		mNameMap.put("largemagazines",
				R.string.MP_WeaponUpgrade_Magazine_LargeMagazines);
		mNameMap.put("quickfire", R.string.MP_WeaponUpgrade_Magazine_QuickFire);

		mNameMap.put("silencer", R.string.MP_WeaponUpgrade_Front_Silencer);
		mNameMap.put("longbarrel", R.string.MP_WeaponUpgrade_Front_LongBarrel);
		mNameMap.put("fullchoke", R.string.MP_WeaponUpgrade_Front_FullChoke);
		mNameMap.put("muzzlebreak", R.string.MP_WeaponUpgrade_Front_MuzzleBreak);
		mNameMap.put("reducedsway", R.string.MP_WeaponUpgrade_Front_ReducedSway);
		mNameMap.put("heavybarrel", R.string.MP_WeaponUpgrade_Front_HeavyBarrel);
		mNameMap.put("silencersniper",
				R.string.MP_WeaponUpgrade_Front_SilencerSniper);
	}

}
