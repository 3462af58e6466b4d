package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mods
{
	public static Vector<UnlockParser.ModStruct> mMods = null;
	
	/**
	 * Turns a weapon's mod slot into an index in mMods. Any failed lookup, such as a null list or
	 * an out-of-range index, gives -1.
	 */
	private static int getMapping(int wep,int mod)
	{
		int ret = -1;
		try
		{
			ret = Weapon.mWeapons.get(wep).mMods.get(mod);
		}
		catch(Exception e){}
		return ret;
	}

	/**
	 * Returns null when either lookup fails, because get(-1) throws and the catch swallows it.
	 */
	public static UnlockParser.ModStruct get(int wep,int mod)
	{
		UnlockParser.ModStruct ret = null;
		try
		{
			ret = mMods.get(getMapping(wep, mod));
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Each "modTiers" key is split on "_". Part 1 must match a weapon name and part 2 one of that
	 * weapon's mod names, both ignoring case; so "x_AK47_power" sets that mod's mLevel.
	 * Weapon.mWeapons and mMods must be loaded first. A mod the reply doesn't list has tier 0.
	 */
	static public void loadJSON(String content)
	{
		for(UnlockParser.ModStruct m : mMods)
			m.mLevel = 0;
		try
		{
			JSONObject jObject = new JSONObject(content);
			JSONObject modTiers = jObject.getJSONObject("modTiers");
			JSONArray modTiersArray = modTiers.names();
			for(int i = 0; i < modTiersArray.length(); i++)
			{
				String key = modTiersArray.getString(i);
				String[] keyElements = key.split("_");

				for(int w = 0; w < Weapon.mWeapons.size(); w++ )
				{
					if(Weapon.mWeapons.get(w).sName.equalsIgnoreCase(keyElements[1]))
					{
						UnlockParser.WeaponStruct s = Weapon.mWeapons.get(w);
						for(int k = 0; k < s.mMods.size(); k++)
						{
							if(mMods.get(s.mMods.get(k).intValue()).sName.equalsIgnoreCase(keyElements[2]))
							{
								mMods.get(s.mMods.get(k).intValue()).mLevel = modTiers.getInt(key);
								// Only the first matching mod of the first matching weapon is
								// updated.
								break;
							}
						}
						break;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static String getName(int wep,int mod)
	{
		String ret = "";
		try
		{
			// Negative indexes return "" without a lookup. Other failures are logged.
			if(wep>=0 && mod>=0)
			{
				ret = mMods.get(getMapping(wep, mod)).mName;
			}
		}
		catch(Exception e){ DebugLog.exception(e);}
		return ret;
	}

	public static String getDescription(int wep,int mod)
	{
		String ret = "";
		try
		{
			ret = mMods.get(getMapping(wep, mod)).mDesc;
		}
		catch(Exception e){}
		return ret;
	}

	public static int getCount(int wep)
	{
		int ret = 0;
		try
		{
			ret = Weapon.mWeapons.get(wep).mMods.size();
		}
		catch(Exception e){}
		return ret;
	}

	public static Bitmap getIcon(int wep, int mod)
	{
		Bitmap ret = null;
		try
		{
			// The icon file is "mods/" plus the mod's sName lowercased.
			ret = FarCry3Activity.getBitmapFromAsset(
					"mods/" + mMods.get(getMapping(wep, mod)).sName.toLowerCase(Locale.US) + ".png");
		}
		catch(Exception e){}
		return ret;
	}
}
