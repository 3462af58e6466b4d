/*
 * Builds three static lookup tables that map lowercase keys to Android string resource ids: asset
 * display names, asset descriptions and asset category labels. The maps are null until init()
 * runs, so init() must come before any read. close() empties each map and then drops it, after
 * which reads fail until init() runs again. The name and description maps use the same twelve
 * asset keys, while the category map is keyed by category word instead.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.R;

import java.util.HashMap;

public class AssetData {
	/**
	 * Null until init(); any get() before then throws NullPointerException.
	 */
	public static HashMap<String, Integer> mNameMap = null;
	public static HashMap<String, Integer> mDescMap = null;
	public static HashMap<String, Integer> mCatMap = null;

	/**
	 * Each call allocates new maps rather than adding to the old ones, so calling init() twice is
	 * harmless but discards the earlier maps.
	 */
	public static void init() {
		mNameMap = new HashMap<String, Integer>();
		mNameMap.put("fraggrenade", R.string.MP_Asset_Throwable_FragGrenade);
		mNameMap.put("molotov", R.string.MP_Asset_Throwable_Molotov);
		mNameMap.put("fraggrenadex2", R.string.MP_Asset_Throwable_FragGrenadeX2);
		mNameMap.put("smokegrenade", R.string.MP_Asset_Throwable_SmokeGrenade);
		mNameMap.put("molotovx2", R.string.MP_Asset_Throwable_MolotovX2);
		mNameMap.put("lightbodyarmor", R.string.MP_Asset_Armor_LightBodyArmor);
		mNameMap.put("heavybodyarmor", R.string.MP_Asset_Armor_HeavyBodyArmor);
		mNameMap.put("flakvest", R.string.MP_Asset_Armor_FlakVest);
		mNameMap.put("extramagazines", R.string.MP_Asset_Armor_ExtraMagazines);
		mNameMap.put("extrarockets", R.string.MP_Asset_Armor_ExtraRockets);
		mNameMap.put("ied", R.string.MP_Asset_Gadget_IED);
		mNameMap.put("proximitymine", R.string.MP_Asset_Gadget_ProximityMine);

		// Keyed exactly like mNameMap, so any asset key with a name also has a description id.
		mDescMap = new HashMap<String, Integer>();
		mDescMap.put("fraggrenade", R.string.MP_Asset_Throwable_FragGrenade_Desc);
		mDescMap.put("molotov", R.string.MP_Asset_Throwable_Molotov_Desc);
		mDescMap.put("fraggrenadex2", R.string.MP_Asset_Throwable_FragGrenadeX2_Desc);
		mDescMap.put("smokegrenade", R.string.MP_Asset_Throwable_SmokeGrenade_Desc);
		mDescMap.put("molotovx2", R.string.MP_Asset_Throwable_MolotovX2_Desc);
		mDescMap.put("lightbodyarmor", R.string.MP_Asset_Armor_LightBodyArmor_Desc);
		mDescMap.put("heavybodyarmor", R.string.MP_Asset_Armor_HeavyBodyArmor_Desc);
		mDescMap.put("flakvest", R.string.MP_Asset_Armor_FlakVest_Desc);
		mDescMap.put("extramagazines", R.string.MP_Asset_Armor_ExtraMagazines_Desc);
		mDescMap.put("extrarockets", R.string.MP_Asset_Armor_ExtraRockets_Desc);
		mDescMap.put("ied", R.string.MP_Asset_Gadget_IED_Desc);
		mDescMap.put("proximitymine", R.string.MP_Asset_Gadget_ProximityMine_Desc);

		// Keyed by category word, not by asset key, so an asset's category must be resolved to one
		// of these three words before lookup.
		mCatMap = new HashMap<String, Integer>();
		mCatMap.put("throwable", R.string.MP_ClassCustom_Asset_Category_Throwable);
		mCatMap.put("armor", R.string.MP_ClassCustom_Asset_Category_Armor);
		mCatMap.put("gadget", R.string.MP_ClassCustom_Asset_Category_Gadget);
	}

	/**
	 * Clearing before nulling also empties the map for any other code still holding a reference to
	 * the same map object.
	 */
	public static void close() {
		if(mCatMap != null) {
			mCatMap.clear();
		}
		if(mDescMap != null) {
			mDescMap.clear();
		}
		if(mNameMap != null) {
			mNameMap.clear();
		}
		// From here on the fields are null again, so lookups throw NullPointerException until the
		// next init().
		mCatMap = null;
		mDescMap = null;
		mNameMap = null;
	}

}
