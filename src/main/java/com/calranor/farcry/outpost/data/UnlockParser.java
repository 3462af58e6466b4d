/*
 * Builds in-memory unlock lists for weapons, mods, upgrades (attachments), assets, skills and
 * tactics from an XML document fed through SAX. Each recognised element with a non-empty sName
 * attribute creates a struct and appends it to the matching public vector, taking its ID from the
 * vector's size at that moment. mCurrentSection records which kind of item is open, so that a
 * nested UIInfo element writes its selUIType into the right struct. Mods and upgrades are linked
 * to whichever weapon was started most recently, so they must follow their weapon in the document.
 * Weapon names are resolved through WeaponData's maps, so WeaponData.init must run before parsing.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UnlockParser extends DefaultHandler{

	/**
	 * Section codes tell a UIInfo element which struct to update. While the section is NONE, the
	 * switch matches no case and UIInfo is ignored.
	 */
	private static final int NONE = 0;
	private static final int WEAPON = 1;
	private static final int MOD = 2;
	private static final int UPGRADE = 3;
	private static final int ASSET = 4;
	private static final int SKILL = 5;
	private static final int TACTIC = 6;

	/**
	 * Each pointer holds the most recently started struct of its kind. End tags do not clear them,
	 * so mCurrentWeapon remains the owner for every later mod and upgrade element.
	 */
	WeaponStruct mCurrentWeapon = null;
	ModStruct mCurrentMod = null;
	AttachmentStruct mCurrentAttachment = null;
	AssetStruct mCurrentAsset = null;
	SkillStruct mCurrentSkill = null;
	TacticStruct mCurrentTactic = null;
	
	/**
	 * Result vectors, filled in document order. A struct's ID is its position in its vector,
	 * except for weapons, whose IDs start at 1.
	 */
	public Vector<WeaponStruct> mWeapons = new Vector<WeaponStruct>();
	public Vector<AttachmentStruct> mAttachments = new Vector<AttachmentStruct>();
	public Vector<ModStruct> mMods = new Vector<ModStruct>();
	public Vector<AssetStruct> mAssets = new Vector<AssetStruct>();
	public Vector<SkillStruct> mSkills = new Vector<SkillStruct>();
	public Vector<TacticStruct> mTactics = new Vector<TacticStruct>();
	
	private int mCurrentSection = NONE;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		// Runs before any element is handled, so the getResString lookups in startElement happen
		// after the language update.
		FarCry3Activity.mThis.updateLanguage();
	}

	@Override 
	public void startElement (String uri, String localName, 
			String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		String sName = null;
		
  		// Without attributes, sName stays null and every branch below treats the element as having
  		// no name.
  		if (attributes != null)
  			sName = attributes.getValue("sName");

		if (localName.equalsIgnoreCase("weapon")) {
			if (sName != null && sName.length() > 0) {
				mCurrentSection = WEAPON;
				
				mCurrentWeapon = new WeaponStruct();
				// Weapon IDs are 1-based: the first weapon gets 1 and the second gets 2.
				// Weapon.loadJSON subtracts 1 to turn a saved ID back into a vector index.
				mCurrentWeapon.ID = mWeapons.size() + 1;
				mCurrentWeapon.sName = sName;
				// The key is lowercased with Locale.US to match the all-lowercase keys in
				// WeaponData's maps, so "AK47" finds "ak47".
				mCurrentWeapon.mName = FarCry3Activity.getResString(WeaponData.mNameMap.get(sName.toLowerCase(Locale.US)));
				mCurrentWeapon.mDesc = FarCry3Activity.getResString(WeaponData.mDescMap.get(sName.toLowerCase(Locale.US)));
				// Integer.parseInt throws NumberFormatException for a missing or non-numeric
				// attribute, and that exception ends the parse.
				mCurrentWeapon.mUnlockAtRank = Integer.parseInt(attributes.getValue("iUnlockAtRank"));
				// Only "primary", in any letter case, marks a primary weapon. Every other ladder
				// value makes the weapon secondary.
				mCurrentWeapon.mIsPrimary = attributes.getValue("sRankLadder").equalsIgnoreCase("primary");
						
				// Only primary weapons get a mods vector. On secondary weapons, mMods stays null.
				if (mCurrentWeapon.mIsPrimary)
					mCurrentWeapon.mMods = new Vector<Integer>();
				
				// Four empty categories are created up front. Upgrade UIInfo elements later fill
				// index 0 to 3 from the hundreds digit of their UI type.
				mCurrentWeapon.mAttachmentCategories = new Vector<CategoryStruct>();
				mCurrentWeapon.mAttachmentCategories.add(new CategoryStruct());
				mCurrentWeapon.mAttachmentCategories.add(new CategoryStruct());
				mCurrentWeapon.mAttachmentCategories.add(new CategoryStruct());
				mCurrentWeapon.mAttachmentCategories.add(new CategoryStruct());
				
				mWeapons.add(mCurrentWeapon);
			}
      else {
      	// A weapon without a name resets the section, so its UIInfo child cannot overwrite the
      	// previous weapon's category.
      	mCurrentSection = NONE;
      }
		} 
		else if (localName.equalsIgnoreCase("mod")) {
			// A mod named "default", in any letter case, is skipped like an unnamed one and is
			// never added to mMods.
			if (sName != null && sName.length() > 0 && !sName.equalsIgnoreCase("default")) {
				mCurrentSection = MOD;
				
				mCurrentMod = new ModStruct();
				mCurrentMod.mName = sName;
				// The mod ID is its index in mMods, and the same number is recorded in the current
				// weapon's mMods list.
				mCurrentMod.ID = mMods.size();
				
				mCurrentWeapon.mMods.add(mCurrentMod.ID);
				
				mMods.add(mCurrentMod);
			}
      else {
      	mCurrentSection = NONE;
      }
		}
		else if (localName.equalsIgnoreCase("upgrade")) {
			if (sName != null && sName.length() > 0) {
				mCurrentSection = UPGRADE;
				
				mCurrentAttachment = new AttachmentStruct();
				
				mCurrentAttachment.sName = sName;
				mCurrentAttachment.mUnlockAtRank = Integer.parseInt(attributes.getValue("iUnlockAtRank"));
				mCurrentAttachment.ID = mAttachments.size();
				mAttachments.add(mCurrentAttachment);
				
				// This only adds the upgrade to the weapon's flat list. Its category slot is
				// filled when its UIInfo child arrives.
				mCurrentWeapon.mAttachments.add(mCurrentAttachment.ID);
			}
      else {
      	mCurrentSection = NONE;
      }
		}
		else if (localName.equalsIgnoreCase("asset")) {
			if (sName != null && sName.length() > 0) {
				mCurrentSection = ASSET;
				
				mCurrentAsset = new AssetStruct();
				mCurrentAsset.ID = mAssets.size();
				mCurrentAsset.sName = sName;
				// mBig is true only when the slot count is exactly the string "4". The comparison
				// is on text, so "04" gives false.
				mCurrentAsset.mBig = attributes.getValue("NumRequiredSlots").equals("4");
				mCurrentAsset.mUnlockAtRank = Integer.parseInt(attributes.getValue("iUnlockAtRank"));
				mAssets.add(mCurrentAsset);
			}
		}
		else if (localName.equalsIgnoreCase("skill")) {
			if (sName != null && sName.length() > 0) {
				mCurrentSection = SKILL;
				
				mCurrentSkill = new SkillStruct();
				mCurrentSkill.sName = sName;
				mCurrentSkill.ID = mSkills.size();
				mCurrentSkill.mUnlockAtRank = Integer.parseInt(attributes.getValue("iUnlockAtRank"));
				mSkills.add(mCurrentSkill);
			}
      else {
      	mCurrentSection = NONE;
      }
		}
		else if (localName.equalsIgnoreCase("tactic")) {
			if (sName != null && sName.length() > 0) {
				mCurrentSection = TACTIC;
				
				mCurrentTactic = new TacticStruct();
				mCurrentTactic.sName = sName;
				mCurrentTactic.ID = mTactics.size();
				mCurrentTactic.mUnlockAtRank = Integer.parseInt(attributes.getValue("iUnlockAtRank"));
				mTactics.add(mCurrentTactic);
			}
      else {
      	mCurrentSection = NONE;
      }
		}
		else if (localName.equalsIgnoreCase("UIInfo")) {
			// Copies selUIType into the struct of the currently open section.
			switch(mCurrentSection) {
			case WEAPON:
				mCurrentWeapon.mCategory = Integer.parseInt(attributes.getValue("selUIType"));
				break;
			case MOD:
				mCurrentMod.mCategory = Integer.parseInt(attributes.getValue("selUIType"));
				break;
			case UPGRADE:
				mCurrentAttachment.mCategory = Integer.parseInt(attributes.getValue("selUIType"));
				// the hundreds of the UI type select the weapon's attachment category
				int category = (mCurrentAttachment.mCategory / 100) - 1;
				// Example: selUIType 305 gives 305 / 100 = 3, minus 1 = index 2, so the attachment
				// ID joins the third of the weapon's four categories.
				mCurrentWeapon.mAttachmentCategories.get(category).mItems.add(mCurrentAttachment.ID);
				break;
			case ASSET:
				mCurrentAsset.mCategory = Integer.parseInt(attributes.getValue("selUIType"));
				break;
			case SKILL:
				mCurrentSkill.mCategory = Integer.parseInt(attributes.getValue("selUIType"));
				break;
			case TACTIC:
				mCurrentTactic.mCategory = Integer.parseInt(attributes.getValue("selUIType"));
				break;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		// Closing any item element returns to NONE, so UIInfo elements outside an item are
		// ignored. The mCurrent pointers are left in place.
		if (localName.equalsIgnoreCase("weapon")) {
			mCurrentSection = NONE;
		}
		else if (localName.equalsIgnoreCase("mod")) {
			mCurrentSection = NONE;
		}
		else if (localName.equalsIgnoreCase("upgrade")) {
			mCurrentSection = NONE;
		}
		else if (localName.equalsIgnoreCase("asset")) {
			mCurrentSection = NONE;
		}
		else if (localName.equalsIgnoreCase("skill")) {
			mCurrentSection = NONE;
		}
		else if (localName.equalsIgnoreCase("tactic")) {
			mCurrentSection = NONE;
		}
	}
	
	@Override 
	public void characters (char[] ch, int start, int length) 
			throws SAXException {
		// Text content is not collected. Every value is read from attributes.
		super.characters (ch, start, length);
	}
	
	/**
	 * Joins one line per weapon, each ending in "\n", and returns "" when no weapons were parsed.
	 * WeaponStruct does not override toString, so each line is Object's default text.
	 */
	public String getString() {
		String s = "";
		
		for (int i = 0; i < mWeapons.size(); i++)
			s += mWeapons.get(i).toString() + "\n";
		
		return s;
	}
	
	/**
	 * The parser sets ID, sName, names, category, unlock rank, the primary flag, mods and
	 * categories. Rank, kills and shots start at 0, and Weapon.loadJSON overwrites mWeaponRank.
	 * The five mStats entries are read through Weapon's stat indices 0 to 4.
	 */
	public class WeaponStruct {
		public int ID;
		int mCategory;
		String mName;
		String mDesc;
		public String sName;
		int mUnlockAtRank;
		public boolean mIsPrimary;
		int mNumUpgradeSlots;
		int mWeaponRank = 0;
		int mWeaponKills = 0;
		int mShotsFired = 0;
		
		float[] mStats = new float[5];
		
		public Vector<Integer> mMods = null;
		public Vector<Integer> mSortedMods = new Vector<Integer>();
		public Vector<CategoryStruct> mAttachmentCategories = null;
		public Vector<Integer> mAttachments = new Vector<Integer>();
		public Vector<Integer> mSortedAttachments = new Vector<Integer>();
	}
	
	/**
	 * The parser fills sName, unlock rank, ID and category but leaves mName unset, so toString
	 * prints null for mName.
	 */
	public class AttachmentStruct {
		public float[] mStats = new float[5];
		String sName;
		String mName;
		String mDesc;
		public int mUnlockAtRank;
		public int mCategory;
		int ID;
		
		@Override
		public String toString() {
			return "sName " + sName + " mName " + mName;
		}
	}
	
	/**
	 * The parser stores the XML sName value in mName and leaves sName unset.
	 */
	public class ModStruct {
		public float[] mStats = new float[5];
		public String sName;
		int mCategory;
		public int mLevel;
		int mUnlockAtRank;
		public String mName;
		public int ID;
		public String mDesc;
	}
	
	/**
	 * mBig comes from NumRequiredSlots, as set in startElement.
	 */
	public class AssetStruct {
		String sName;
		String mName;
		String mDesc;
		public int mUnlockAtRank;
		int mCategory;
		int ID;
		boolean mBig;
	}
	
	public class SkillStruct {
		String sName;
		String mName;
		String mDesc;
		public int mUnlockAtRank;
		int mCategory;
		int ID;
	}
	
	public class TacticStruct {
		String sName;
		String mName;
		String mDesc;
		public int mUnlockAtRank;
		int mCategory;
		int ID;
	
		/**
		 * Drops only the string references. The IDs, rank and category keep their values.
		 */
		public void close() {
			sName = null;
			mName = null;
			mDesc = null;
		}
	}
	
	/**
	 * mItems holds attachment IDs, which are indexes into the parser's mAttachments vector.
	 */
	public class CategoryStruct {
		public String mName;
		public String sName;
		public Vector<Integer> mItems = new Vector<Integer>();
	}
}
