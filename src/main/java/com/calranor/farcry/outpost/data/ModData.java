/*
 * Builds two static lookup tables from the same six lowercase mod keys to Android string resource
 * IDs. One table gives display names and the other gives descriptions. init allocates fresh maps
 * and fills them, and close empties and drops them. Both public fields are therefore null before
 * the first init and after each close, so readers must run init first.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.R;

import java.util.HashMap;

public class ModData
{
	public static HashMap<String, Integer> mNameMap = null;
	public static HashMap<String, Integer> mDescMap = null;
	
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
		
		// Both fields end null whether or not they were set, so close can run twice or before
		// init.
		mNameMap = null;
		mDescMap = null;
	}
	
	static public void init()
	{
		mNameMap = new HashMap<String, Integer>();
		mDescMap = new HashMap<String, Integer>();

		mDescMap.put("control", Integer.valueOf(R.string.MP_WeaponMods_Primary_Control_Desc));
		mDescMap.put("power", Integer.valueOf(R.string.MP_WeaponMods_Primary_Power_Desc));
		mDescMap.put("movement", Integer.valueOf(R.string.MP_WeaponMods_Primary_Movement_Desc));
		mDescMap.put("range", Integer.valueOf(R.string.MP_WeaponMods_Primary_Range_Desc));
		mDescMap.put("handling", Integer.valueOf(R.string.MP_WeaponMods_Primary_Handling_Desc));
		mDescMap.put("capacity", Integer.valueOf(R.string.MP_WeaponMods_Primary_Capacity_Desc));

		mNameMap.put("control", Integer.valueOf(R.string.MP_WeaponMods_Primary_Control));
		mNameMap.put("power", Integer.valueOf(R.string.MP_WeaponMods_Primary_Power));
		mNameMap.put("movement", Integer.valueOf(R.string.MP_WeaponMods_Primary_Movement));
		mNameMap.put("range", Integer.valueOf(R.string.MP_WeaponMods_Primary_Range));
		mNameMap.put("handling", Integer.valueOf(R.string.MP_WeaponMods_Primary_Handling));
		mNameMap.put("capacity", Integer.valueOf(R.string.MP_WeaponMods_Primary_Capacity));
	}
}
