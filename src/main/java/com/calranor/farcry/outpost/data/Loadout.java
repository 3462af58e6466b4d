/*
 * Manages class loadouts: a shared list parsed from JSON and sorted by name, plus per-instance
 * slots for weapons, attachments, a mod, equipment, skills and a battle cry. Slots hold item
 * indexes, with -1 meaning empty, and their names and icons come from the Weapon, Mods,
 * Attachments, Assets, Skills and Tactics lookups. loadFromJSON must run before getCount, getItem
 * or setPrimaryId, since these read the shared list. A loadout filled by copy keeps a link to its
 * source, which getName uses when no name of its own is set.
 */
package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Loadout {
	/**
	 * Filled by loadFromJSON; it is null before the first load and after close.
	 */
	private static ArrayList<Loadout>	mLoadOuts						= null;
	/**
	 * The loadout this one was copied from; getName falls back to it.
	 */
	private Loadout						mSrcLoadout;
	public String						mID;
	public boolean						mIsAutoNamed;
	private String						mName;
	private int							mPrimaryWeapon;
	private int							mPrimaryMod						= -1;
	private int[]						mPrimaryAttachments				= { -1, -1 };
	private int							mSecondaryWeapon;
	private int							mSecondaryAttachment			= -1;
	private int[]						mEquipment						= { -1, -1 };
	private int[]						mSkills							= { -1, -1 };
	private int							mBattleCry						= -1;

	public static void close() {
		if (mLoadOuts != null)
			mLoadOuts.clear();
		mLoadOuts = null;
	}
	public static int getCount() {
		return mLoadOuts != null ? mLoadOuts.size() : 0;
	}
	
	public void setPrimaryMod(int mod){mPrimaryMod = mod;}

	/**
	 * Returns null when no list is loaded or the position is past the end.
	 */
	public static Loadout getItem(int position) {
		if (mLoadOuts != null && mLoadOuts.size() > position)
			return mLoadOuts.get(position);
		return null;
	}
	public static int getItemId(int position) {return position;}
	
	/**
	 * Rebuilds the list from the "classes" object, keeping only entries that have a name and a
	 * primary weapon of 0 or more. After sorting, it returns the entry whose ID equals "newClass".
	 * Failing that, an entry matching "newCRC" becomes the active loadout through setLoadout and
	 * the method returns null. Null input or a JSON error also returns null, with the list left
	 * cleared or partly filled.
	 */
	public static Loadout loadFromJSON(String s) {
		if (s == null)
			return null;
		try {
			// The same list is reused and cleared, so instances returned by earlier getItem calls
			// are no longer in it.
			if (mLoadOuts == null) mLoadOuts = new ArrayList<Loadout>(); 
			else mLoadOuts.clear();

			JSONObject jObject = new JSONObject(s);
			JSONObject items = jObject.getJSONObject("classes");
			JSONArray names = items.names();
			
			for (int i = 0; i < names.length(); i++) {
				JSONObject l = items.getJSONObject(names.getString(i));
				Loadout loadout = new Loadout();
				loadout.load(l);
				// The ID is the entry's key under "classes".
				loadout.mID = names.getString(i);
				if (loadout.mPrimaryWeapon >= 0 && loadout.mName != null)
					mLoadOuts.add(loadout);
			}

			sort();

			if (jObject.has("newClass")) {
				String crc = jObject.getString("newClass");
				for (int i = 0; i < mLoadOuts.size(); i++) {
					if (mLoadOuts.get(i).mID.equals(crc))
						return mLoadOuts.get(i);
				}
			}
			if (jObject.has("newCRC")) {
				String crc = jObject.getString("newCRC");
				for (int i = 0; i < mLoadOuts.size(); i++)
					if (mLoadOuts.get(i).mID.equals(crc)) {
						FarCry3Activity.setLoadout(mLoadOuts.get(i));
						return null;
					}
			}

		} catch (JSONException e) {
			DebugLog.exception(e);
		}

		return null;
	}

	/**
	 * The array slots are copied element by element, so dst keeps its own arrays, and dst is
	 * linked back to this loadout through mSrcLoadout.
	 */
	public void copy(Loadout dst) {
		dst.mSrcLoadout = this;
		dst.mPrimaryMod = mPrimaryMod;
		dst.mPrimaryWeapon = mPrimaryWeapon;
		dst.mPrimaryAttachments[0] = mPrimaryAttachments[0];
		dst.mPrimaryAttachments[1] = mPrimaryAttachments[1];
		dst.mSecondaryAttachment = mSecondaryAttachment;
		dst.mSecondaryWeapon = mSecondaryWeapon;
		dst.mEquipment[0] = mEquipment[0];
		dst.mEquipment[1] = mEquipment[1];
		dst.mSkills[0] = mSkills[0];
		dst.mSkills[1] = mSkills[1];
		dst.mBattleCry = mBattleCry;
		dst.mIsAutoNamed = mIsAutoNamed;
		dst.mID = mID;
		dst.mName = mName;
	}

	/**
	 * Sorts by getName with String.compareTo, which is case-sensitive, so uppercase letters sort
	 * before lowercase.
	 */
	public static void sort() {
		Collections.sort(mLoadOuts, new Comparator<Loadout>(){
		    public int compare(Loadout a, Loadout b){
		        return a.getName().compareTo(b.getName());
		    }
		});
	}

	public String getName() {
		if (mName == null && mSrcLoadout != null)
			return mSrcLoadout.getName();
		return mName;
	}

	public void setName(String name) { 
		mName = name; 
	}

	public int getPrimaryId() { return mPrimaryWeapon; }
	public void setPrimaryId(int i) { 
		mPrimaryWeapon = i; 
		// A new primary weapon clears both attachments and the mod, because those indexes only
		// apply to the previous weapon.
		mPrimaryAttachments[0] = mPrimaryAttachments[1] = mPrimaryMod = -1;
		
		if (mIsAutoNamed) {
			// Auto-naming example: with "AK #1", "AK #3" and "AK #x" present, the non-numeric
			// suffix is skipped, maxInt becomes 3 and the name becomes "AK #4".
			String newName = Weapon.getName(i) + " #";
			int maxInt = 0;
			for (int temp1 = 0; temp1 < mLoadOuts.size(); temp1++) {
				if (mLoadOuts.get(temp1).getName().startsWith(newName)) {
					String tempStr = mLoadOuts.get(temp1).getName().substring(newName.length());
					try {
						int temp = Integer.parseInt(tempStr);
						if (temp > maxInt) maxInt = temp;
					}catch (Exception e) {};
				}
			}
			
			mName = newName + (maxInt + 1);
		}
	}

	public int getPrimaryMod() { return mPrimaryMod; }
	public Bitmap getPrimaryModIcon() {
		return Mods.getIcon(mPrimaryWeapon, mPrimaryMod);
	}

	public String getPrimaryModName() {
		String temp = Mods.getName(mPrimaryWeapon, mPrimaryMod);
		if (temp == null) temp = FarCry3Activity.getResString(R.string.MP_WeaponMods_Undefined_Undefined);
		return temp;
	}

	/**
	 * Only the upper bound of i is checked here.
	 */
	public int getPrimaryAttachment(int i) { return i < 2 ? mPrimaryAttachments[i] : -1; }
	public void setPrimaryAttachment(int i, int s) { if (i < 2) mPrimaryAttachments[i] = s; }
	public Bitmap getPrimaryAttachmentImage(int i){
		return i < 2 && mPrimaryAttachments[i] >= 0 ? Attachments.getAttachmentIcon(mPrimaryWeapon, mPrimaryAttachments[i]) : null;
	}

	public String getPrimaryName() { return Weapon.getName(mPrimaryWeapon); } 
	public Bitmap getPrimaryImage(){ return Weapon.getIcon(mPrimaryWeapon); }

	public void setSecondaryId(int i) { mSecondaryWeapon = i; }
	public int getSecondaryId() { return mSecondaryWeapon; }

	public int getSecondaryAttachment() { return mSecondaryAttachment; }
	public void setSecondaryAttachment(int i) { mSecondaryAttachment = i; }
	public Bitmap getSecondaryAttachmentImage() {
		return mSecondaryAttachment < 0 ? null : Attachments.getAttachmentIcon(mSecondaryWeapon, mSecondaryAttachment);
	} 

	public String getSecondaryName() { return Weapon.getName(mSecondaryWeapon); }
	public Bitmap getSecondaryImage(){  return Weapon.getIcon(mSecondaryWeapon); }

	public Bitmap getSkillIcon(int i) {
		return i < 0 || i > 1 ? null : Skills.getIcon(mSkills[i]);
	}

	public int getSkill(int i) {
		return i < 0 || i > 1 ? -1 : mSkills[i];
	}

	public void setSkill(int s, int i) {
		mSkills[s] = i;
	}
	
	public void setEquipment(int index, int val) {
		// A big asset fills both slots. Choosing a small one while slot 0 holds a big one clears
		// both first, so {5, 5} with 5 big becomes {-1, 2} after setEquipment(1, 2).
		if (Assets.isBig(val))
			mEquipment[0] = mEquipment[1] = val;
		else if (Assets.isBig(mEquipment[0]))
			mEquipment[0] = mEquipment[1]  = -1;
		
		mEquipment[index] = val;
	}
	
	public Bitmap getEquipmentIcon(int i) {
		return i < 0 || i > 1 ? null : Assets.getIcon(mEquipment[i]);
	}

	public int getEquipment(int i) {
		return i < 0 || i > 1 ? -1 : mEquipment[i];
	}

	public int getBattleCry() { return mBattleCry; }
	public void setBattleCry(int b) { mBattleCry = b; }
	public Bitmap getBattleCryIcon() {
		return mBattleCry < 0 ? null : Tactics.getIconForID(mBattleCry);
	} 

	/**
	 * Called from load after mName is set; a name that begins with the primary weapon's name
	 * counts as auto-named.
	 */
	private boolean isAutoNamed() {
		if (getPrimaryId() >= 0 && mName.startsWith(getPrimaryName()))
			return true;

		return false;	
	}

	private void load(JSONObject loadout) {
		try {
			if (loadout.has("name")) {
				mName = loadout.getString("name");
	
				JSONObject prim = loadout.getJSONObject("primary");
				if (prim == null) {
					mPrimaryWeapon = -1;
				} else {
					// wpn and mod are 1-based in the JSON and are stored 0-based, so wpn 1 becomes
					// index 0. Attachments, assets, skills and tactics are stored as given.
					mPrimaryWeapon = prim.getInt("wpn") - 1;
					mPrimaryMod = prim.getInt("mod") - 1;
					JSONArray atts = null;

					if(prim.has("att") && !prim.isNull("att"))
						atts = prim.getJSONArray("att");
						
					// Only the first two attachments are read, and any more are ignored.
					if (atts != null && atts.length() > 0) {
						mPrimaryAttachments[0] = atts.getInt(0);
						if (atts.length() > 1)
							mPrimaryAttachments[1] =  atts.getInt(1);
					}
		
					JSONObject second = loadout.getJSONObject("secondary");
		
					if (second != null) {
						mSecondaryWeapon = second.getInt("wpn") - 1;
						atts = null;
						if(second.has("att") && !second.isNull("att"))
							atts = second.getJSONArray("att");
						
						if (atts != null && atts.length() > 0)
							mSecondaryAttachment = atts.getInt(0);
					}
		
					JSONArray assets = loadout.getJSONArray("assets");
					if (assets != null) {
						for (int j = 0; j < assets.length(); j++) 
							mEquipment[j] = (Integer)assets.get(j);
					}
					JSONArray skills = loadout.getJSONArray("skills");
					if (skills != null) {
						for (int k = 0; k < skills.length(); k++) 
							mSkills[k] = (Integer)skills.get(k);
					}
		
					JSONArray battlecries = loadout.getJSONArray("tactics");
					if (battlecries != null && battlecries.length() > 0)
						mBattleCry = (Integer)battlecries.get(0);
		
					mIsAutoNamed = isAutoNamed();
				}
			}
		} catch (Exception e) {
			DebugLog.exception(e);
		}
	}

}
