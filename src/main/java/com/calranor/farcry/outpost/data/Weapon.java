/*
 * Keeps static weapon state: the weapon struct vector, category and attachment vectors, and the
 * primary and secondary selections. Lookups take a vector index. loadJSON instead takes the
 * 1-based IDs the parser assigns and merges saved levels into mWeaponRank. close empties and nulls
 * every vector, so mWeapons must be assigned again before any lookup.
 */
package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weapon {
	/**
	 * Indexes into the five-entry mStats arrays, passed as the second argument to getStat.
	 */
	public static final int RANGE = 0;
	public static final int DAMAGE = 1;
	public static final int ACCURACY = 2;
	public static final int SPEED = 3;
	public static final int MOBILITY = 4;
	
	/**
	 * -1 means nothing is selected. The setters store any value without checking it.
	 */
	private static int mPrimary = -1;
	private static int mSecondary = -1;
	public static Vector<UnlockParser.WeaponStruct> mWeapons = null;
	public static Vector<UnlockParser.CategoryStruct> mPrimaryWeapons = null;
	public static Vector<UnlockParser.CategoryStruct> mSecondaryWeapons = null;
	public static Vector<UnlockParser.AttachmentStruct> mAttachments = null;
	public static Vector<UnlockParser.AttachmentStruct> mSecondaryAttachments = new Vector<UnlockParser.AttachmentStruct>();

	public static void close() {
		if (mWeapons != null) {
			mWeapons.clear();
		}
		
		if (mPrimaryWeapons != null) {
			mPrimaryWeapons.clear();
		}
		
		if (mSecondaryWeapons != null) {
			mSecondaryWeapons.clear();
		}
		
		if (mAttachments != null) {
			mAttachments.clear();
		}
		
		if (mSecondaryAttachments != null) {
			mSecondaryAttachments.clear();
		}
		
		mWeapons = null;
		mPrimaryWeapons = null;
		mSecondaryWeapons = null;
		mAttachments = null;
		mSecondaryAttachments = null;
	}
	
	/**
	 * Expects {"weapon": {"3": {"level": 2}}}. That entry sets mWeapons index 2 to rank 2, because
	 * keys are 1-based IDs. Non-object values are skipped. A JSONException prints a trace and
	 * stops the loop, and ranks already set are kept.
	 */
	public static void loadJSON(String JSON) {
		try {
			JSONObject json = new JSONObject(JSON);
			JSONObject _weapon = json.getJSONObject("weapon");
			JSONArray _names = _weapon.names();
			for (int i = 0; i < _names.length(); i++) {
				Object _obj = _weapon.get(_names.getString(i));
				if (_obj instanceof JSONObject) {
					int weaponID = Integer.parseInt(_names.getString(i));
					UnlockParser.WeaponStruct weapon = mWeapons.get(weaponID - 1);
					JSONObject _object = (JSONObject)_obj;
					weapon.mWeaponRank = _object.getInt("level");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String getName(int id) {
		// Here id is a 0-based vector index, not the parser's 1-based ID. An index outside the
		// range gives null.
		return id >= 0 && id < mWeapons.size() ? mWeapons.get(id).mName : null;
	}
	
	public static boolean isUnlocked(int id) {
		// A weapon is unlocked once the user level reaches its rank: level 10 with rank 10 gives
		// true.
		return FarCry3Activity.getUserLevel() >= mWeapons.get(id).mUnlockAtRank;
	}
	
	public static int getUnlockRank(int id) {
		return mWeapons.get(id).mUnlockAtRank;
	}
	
	public static String getDescription(int id) {
		return id >= 0 && id < mWeapons.size() ? mWeapons.get(id).mDesc : null;
	}
	
	public static void setPrimary(int id) {
		mPrimary = id;
	}
	
	public static void setSecondary(int id) {
		mSecondary = id;
	}

	public static int getPrimary() {
		return mPrimary;
	}
	
	public static int getSecondary() {
		return mSecondary;
	}
	
	public static Bitmap getIcon(int id) {
		// The path comes from the lowercased sName, so "AK47" loads "weapons/ak47.png".
		return id >= 0 && id < mWeapons.size() ? FarCry3Activity.getBitmapFromAsset("weapons/" + mWeapons.get(id).sName.toLowerCase(Locale.US) + ".png") : null;
	}

	public static int getStat(int id, int stat) {
		// The stat is scaled by 100 and truncated by the int cast, so 0.756 becomes 75. An id out
		// of range returns 0.
		return id >= 0 && id < mWeapons.size() ? (int)(mWeapons.get(id).mStats[stat] * 100) : 0;
	}
}
