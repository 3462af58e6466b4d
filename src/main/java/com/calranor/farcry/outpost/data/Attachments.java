/*
 * Translates a weapon's local attachment positions into indices into the shared
 * Weapon.mAttachments list, then reads fields from that entry. Weapons are looked up in
 * Weapon.mWeapons. Primary weapons resolve positions through a per-category item list, and
 * secondary weapons through a single list that ignores the category. Most methods catch exceptions
 * and fall back to -1, "", 0 or null. getAttachmentIndex(weapon, position) has no catch, so an
 * invalid weapon or position throws, and getLevel, getStats and getDesc only guard against a -1
 * mapping.
 */
package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Vector;

public class Attachments {
	public static Vector<UnlockParser.CategoryStruct> mUpgrades = null;

	public static void close() {
		if (mUpgrades != null) {
			mUpgrades.clear();
		}
		mUpgrades = null;
	}

	/**
	 * Any negative argument returns -1 without a lookup. For a primary weapon, cat 1 and position
	 * 2, the result is mAttachmentCategories.get(1).mItems.get(2). A secondary weapon ignores cat
	 * and reads mSortedAttachments.get(position) instead.
	 */
	private static int getMapping(int weapon, int cat, int position) {
		int position_sorted = -1;
		if (weapon >= 0 && cat >= 0 && position >= 0) {
			try {
				UnlockParser.WeaponStruct w = Weapon.mWeapons.get(weapon);
				if(w.mIsPrimary)
				{
					//Primary
					position_sorted = w.mAttachmentCategories.get(cat).mItems.get(position);
				}
				else
				{
					//Secondary
					position_sorted = w.mSortedAttachments.get(position);
				}
			} catch (Exception e) {
			}
		}
		return position_sorted;
	}

	/**
	 * Uses the weapon's mAttachments list, without category or sorting. There is no negative
	 * check, but any exception, including an out-of-range index, yields -1.
	 */
	public static int getMapping(int weapon, int position) {
		int p = -1;
		try {
			UnlockParser.WeaponStruct w = Weapon.mWeapons.get(weapon);
			p = w.mAttachments.get(position);
		} catch (Exception e) {
		}
		return p;
	}

	static private String getName(int position) {
		String n = "";
		try {
			n = Weapon.mAttachments.get(position).mName;
		} catch (Exception e) {
		}
		return n;
	}

	public static UnlockParser.AttachmentStruct getAttachment(int position) {
		UnlockParser.AttachmentStruct data = null;
		try {
			data = Weapon.mAttachments.get(position);
		} catch (Exception e) {
		}
		return data;
	}
	static public int getAttachmentCategory(int weapon, int position) {
		int cat = -1;
		try {
			// If the mapping gives -1, getAttachment returns null and the dereference throws,
			// which is caught and gives -1. Otherwise e.g. mCategory 305 gives 3.
			cat = getAttachment(getMapping(weapon, position)).mCategory / 100;
		} catch (Exception e) {
		}
		return cat;
	}
	static public int getAttachmentCategory(int position) {
		int cat = -1;
		try {
			cat = getAttachment(position).mCategory / 100;
		} catch (Exception e) {
		}
		return cat;
	}
	static public String getName(int weapon, int cat, int position) {
		return getName(getMapping(weapon, cat, position));
	}

	static public int getAttachmentCount(int weapon, int cat) {
		int count = 0;
		try {
			UnlockParser.WeaponStruct w = Weapon.mWeapons.get(weapon);
			// For a secondary weapon, cat is ignored and the count is mAttachments.size(), while
			// getMapping(weapon, cat, position) reads mSortedAttachments for the same weapon.
			if(w.mIsPrimary)
			{
				//Primary
				count = w.mAttachmentCategories.get(cat).mItems.size();
			}
			else
			{
				//Secondary
				count = w.mAttachments.size();
			}
		} catch (Exception e) {
		}
		return count;
	}
	static public boolean hasAttachments(int weapon) {
		boolean ret = false;
		try {
			UnlockParser.WeaponStruct w = Weapon.mWeapons.get(weapon);
			ret = (w.mAttachments.size() > 0);
		} catch (Exception e) {
		}
		return ret;
	}
	static public int getAttachmentId(int weapon, int cat, int position) {
		int attachmentId = -1;
		try {
			int srcPosition = getMapping(weapon, cat, position);
			if (srcPosition < 0) {
				return -1;
			}
			// Returns the raw mCategory value, not divided by 100 as getAttachmentCategory does.
			attachmentId = Weapon.mAttachments.get(srcPosition).mCategory;
		} catch (Exception e) {
			DebugLog.exception(e);
		}
		return attachmentId;
	}

	static public int getAttachmentIndex(int weapon, int cat, int position) {
		return getMapping(weapon, cat, position);
	}

	static public int getAttachmentIndex(int weapon, int position) {
		// Unlike getMapping(weapon, position), there is no try here, so an index past the end
		// throws.
		if (position < 0 || weapon < 0) {
			return -1;
		}
		UnlockParser.WeaponStruct w = Weapon.mWeapons.get(weapon);
		return w.mAttachments.get(position);
	}

	static private Bitmap getAttachmentIcon(int position) {
		Bitmap b = null;
		try {
			b = FarCry3Activity.getBitmapFromAsset("upgrades/TX_"
					+ Weapon.mAttachments.get(position).sName + ".png");
		} catch (Exception e) {
		}
		return b;
	}

	static public Bitmap getAttachmentIcon(int weapon, int cat, int position) {
		Bitmap b = null;
		try {
			b = getAttachmentIcon(getMapping(weapon,cat,position));
		} catch (Exception e) {
		}
		return b;
	}
	static public Bitmap getAttachmentIcon(int weapon, int position) {
		Bitmap b = null;
		try {
			b = getAttachmentIcon(getMapping(weapon,position));
		} catch (Exception e) {
		}
		return b;
	}

	static public int getLevel(int weapon, int cat, int position) {
		int p = getMapping(weapon, cat, position);
		// An unmapped position reports level 0 rather than -1.
		return p >= 0 ? Weapon.mAttachments.get(p).mUnlockAtRank : 0;
	}

	static public float[] getStats(int weaponClass, int cat, int position) {
		int p = getMapping(weaponClass, cat, position);
		// Returns the stored array itself, so changes a caller makes to it alter the attachment's
		// stats.
		return p >= 0 ? Weapon.mAttachments.get(p).mStats : null;
	}

	static public String getDesc(int weaponClass, int cat, int position) {
		int p = getMapping(weaponClass, cat, position);
		// An unmapped position gives an empty description.
		return p >= 0 ? Weapon.mAttachments.get(p).mDesc : "";
	}


}
