/*
 * Holds the parsed asset categories and asset entries in two static vectors and answers queries
 * about an asset by its position in mAssets. The name, description and icon getters swallow any
 * exception and return "" or null. isUnlocked, getUnlockLevel and the non-negative branches of
 * getAssetCategory and isBig index directly, so a bad position or an unset list throws.
 */
package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Vector;

public class Assets {
	public static Vector<UnlockParser.CategoryStruct> mCategories = null;

	public static Vector<UnlockParser.AssetStruct> mAssets = null;

	public static void close() {
		if (mCategories != null) {
			mCategories.clear();
		}
		mCategories = null;
		if (mAssets != null) {
			mAssets.clear();
		}
		mAssets = null;
	}

	static public String getName(int position) {
		String n = "";
		try {
			n = mAssets.get(position).mName;
		} catch (Exception e) {
		}
		return n;
	}

	static public String getDescription(int position) {
		String d = "";
		try {
			d = mAssets.get(position).mDesc;
		} catch (Exception e) {
		}
		return d;
	}

	static public Bitmap getIcon(int position) {
		Bitmap b = null;
		try {
			// Icon file path is "upgrades/TX_" plus the asset's sName plus ".png"; a missing file
			// or bad position yields null.
			b = FarCry3Activity.getBitmapFromAsset("upgrades/TX_"
					+ mAssets.get(position).sName + ".png");
		} catch (Exception e) {
		}
		return b;
	}

	static public boolean isUnlocked(int position) {
		// Unlocked once the user level reaches the rank: at level 5, an asset with rank 5 counts
		// as unlocked and one with rank 6 does not.
		return FarCry3Activity.getUserLevel() >= mAssets.get(position).mUnlockAtRank;
	}

	public static Vector<UnlockParser.CategoryStruct> getCategories() {
		return mCategories;
	}

	static public int getAssetCategory(int position) {
		// Only negative positions are caught here; a position past the end still throws.
		if (position < 0) {
			return -1;
		}
		// Integer division drops the last two digits, e.g. mCategory 203 gives category 2.
		return mAssets.get(position).mCategory / 100;
	}

	static public int getUnlockLevel(int position) {
		return mAssets.get(position).mUnlockAtRank;
	}

	static public boolean isBig(int position) {
		if (position < 0) {
			return false;
		}
		return mAssets.get(position).mBig;
	}

}
