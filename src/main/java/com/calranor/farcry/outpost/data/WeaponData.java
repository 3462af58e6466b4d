/*
 * Provides two static tables that map lowercase weapon keys to Android string resource IDs, one
 * for display names and one for descriptions. UnlockParser looks up each weapon's lowercased sName
 * in both tables. init builds fresh tables, and close empties and nulls them, so lookups need init
 * to have run again first.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.R;

import java.util.HashMap;

public class WeaponData {
	/**
	 * Keys must be lowercase, because UnlockParser lowercases sName with Locale.US before calling
	 * get. A key containing capitals would never match.
	 */
	public static HashMap<String, Integer> mNameMap = null;
	public static HashMap<String, Integer> mDescMap = null;

	/**
	 * Clearing empties the map objects themselves, so any other holder of the same reference also
	 * sees them empty.
	 */
	public static void close() {
		if (mNameMap != null)
			mNameMap.clear();

		if (mDescMap != null)
			mDescMap.clear();

		mNameMap = null;
		mDescMap = null;
	}
	
	public static void init() {
		// Each call creates new maps, so calling init twice replaces the earlier tables rather
		// than adding to them.
		mNameMap = new HashMap<String, Integer>();
		mDescMap = new HashMap<String, Integer>();
		
		// Keys keep the hyphens and underscores of the XML names, so "STGW-90" lowercases to
		// "stgw-90" and matches this entry.
		mNameMap.put("stgw-90", R.string.MP_wpn_STGW90);
		mNameMap.put("ak47", R.string.MP_wpn_AK47);
		mNameMap.put("famas", R.string.MP_wpn_FAMAS);
		mNameMap.put("p416", R.string.MP_wpn_P416);
		mNameMap.put("mk16", R.string.MP_wpn_MK16);
		mNameMap.put("galilace52", R.string.MP_wpn_GalilAce52);
		mNameMap.put("a2000", R.string.MP_wpn_A2000);
		mNameMap.put("mp5", R.string.MP_wpn_MP5);
		mNameMap.put("ksv", R.string.MP_wpn_KSV);
		mNameMap.put("vz61", R.string.MP_wpn_VZ61);
		mNameMap.put("bz19", R.string.MP_wpn_BZ19);
		mNameMap.put("u100", R.string.MP_wpn_U100);
		mNameMap.put("m249", R.string.MP_wpn_M249);
		mNameMap.put("pkm", R.string.MP_wpn_PKM);
		mNameMap.put("r700", R.string.MP_wpn_R700);
		mNameMap.put("svd", R.string.MP_wpn_SVD);
		mNameMap.put("m93", R.string.MP_wpn_M93);
		mNameMap.put("m133", R.string.MP_wpn_M133);
		mNameMap.put("spas12", R.string.MP_wpn_SPAS12);
		mNameMap.put("1887a", R.string.MP_wpn_1887A);
		mNameMap.put("6p9", R.string.MP_wpn_6P9);
		mNameMap.put("hunter", R.string.MP_wpn_HUNTER);
		mNameMap.put("kw1911", R.string.MP_wpn_KW1911);
		mNameMap.put("deserteagle", R.string.MP_wpn_DesertEagle);
		mNameMap.put("rpg-7", R.string.MP_wpn_RPG7);
		mNameMap.put("lpo-50", R.string.MP_wpn_LPO50);
		mNameMap.put("gm-94", R.string.MP_wpn_GM94);
		mNameMap.put("flare_gun", R.string.MP_wpn_FLARE_GUN);
		mNameMap.put("bow", R.string.MP_wpn_BOW);
		mNameMap.put("ulc_type10flaregun", R.string.MP_wpn_ULC_Type10FlareGun);
		mNameMap.put("ulc_predatorbow", R.string.MP_wpn_ULC_PredatorBow);
		
		// Category keys map to category labels. "machete" reuses the Exotic label, so "exotic" and
		// "machete" resolve to the same string.
		mNameMap.put("handgun", R.string.MP_ClassCustom_wpn_Category_Handgun);
		mNameMap.put("shotgun", R.string.MP_ClassCustom_wpn_Category_Shotgun);
		mNameMap.put("smg", R.string.MP_ClassCustom_wpn_Category_SMG);
		mNameMap.put("lmg", R.string.MP_ClassCustom_wpn_Category_LMG);
		mNameMap.put("assaultrifle", R.string.MP_ClassCustom_wpn_Category_AssaultRifle);
		mNameMap.put("sniperrifle", R.string.MP_ClassCustom_wpn_Category_SniperRifle);
		mNameMap.put("heavy", R.string.MP_ClassCustom_wpn_Category_Heavy);
		mNameMap.put("exotic", R.string.MP_ClassCustom_wpn_Category_Exotic);
		mNameMap.put("machete", R.string.MP_ClassCustom_wpn_Category_Exotic);
		
		// The description table lists the individual weapons but no category keys. A key such as
		// "smg" therefore gets null from mDescMap.get, while mNameMap has it.
		mDescMap.put("stgw-90", R.string.MP_wpn_STGW90_Desc);
		mDescMap.put("ak47", R.string.MP_wpn_AK47_Desc);
		mDescMap.put("famas", R.string.MP_wpn_FAMAS_Desc);
		mDescMap.put("p416", R.string.MP_wpn_P416_Desc);
		mDescMap.put("mk16", R.string.MP_wpn_MK16_Desc);
		mDescMap.put("galilace52", R.string.MP_wpn_GalilAce52_Desc);
		mDescMap.put("a2000", R.string.MP_wpn_A2000_Desc);
		mDescMap.put("mp5", R.string.MP_wpn_MP5_Desc);
		mDescMap.put("ksv", R.string.MP_wpn_KSV_Desc);
		mDescMap.put("vz61", R.string.MP_wpn_VZ61_Desc);
		mDescMap.put("bz19", R.string.MP_wpn_BZ19_Desc);
		mDescMap.put("u100", R.string.MP_wpn_U100_Desc);
		mDescMap.put("m249", R.string.MP_wpn_M249_Desc);
		mDescMap.put("pkm", R.string.MP_wpn_PKM_Desc);
		mDescMap.put("r700", R.string.MP_wpn_R700_Desc);
		mDescMap.put("svd", R.string.MP_wpn_SVD_Desc);
		mDescMap.put("m93", R.string.MP_wpn_M93_Desc);
		mDescMap.put("m133", R.string.MP_wpn_M133_Desc);
		mDescMap.put("spas12", R.string.MP_wpn_SPAS12_Desc);
		mDescMap.put("1887a", R.string.MP_wpn_1887A_Desc);
		mDescMap.put("6p9", R.string.MP_wpn_6P9_Desc);
		mDescMap.put("hunter", R.string.MP_wpn_HUNTER_Desc);
		mDescMap.put("kw1911", R.string.MP_wpn_KW1911_Desc);
		mDescMap.put("deserteagle", R.string.MP_wpn_DesertEagle_Desc);
		mDescMap.put("rpg-7", R.string.MP_wpn_RPG7_Desc);
		mDescMap.put("lpo-50", R.string.MP_wpn_LPO50_Desc);
		mDescMap.put("gm-94", R.string.MP_wpn_GM94_Desc);
		mDescMap.put("flare_gun", R.string.MP_wpn_FLARE_GUN_Desc);
		mDescMap.put("bow", R.string.MP_wpn_BOW_Desc);
		mDescMap.put("ulc_type10flaregun", R.string.MP_wpn_ULC_Type10FlareGun_Desc);
		mDescMap.put("ulc_predatorbow", R.string.MP_wpn_ULC_PredatorBow_Desc);
	}
}
