/*
 * Turns a SAX stream of unlock data into per-section category lists and fills in the items that
 * the UnlockParser already holds. Section elements (Weapons, WeaponMods, Upgrades, Assets, Skills,
 * Tactics) set the current section, BaseType elements open a category, SubType elements pick out
 * matching items by a computed id, and UIAttribute elements write stat values into those items.
 * The current section, counters, category, weapon, mod set and upgrade set carry over between
 * startElement calls, so the document must nest in that order. The UnlockParser's lists and their
 * mCategory ids must be filled before parsing starts.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryParser extends DefaultHandler {

	/**
	 * Section codes kept in mCurrentSection; it stays NONE until a section element is seen, and
	 * SubType elements are ignored while it does.
	 */
	private static final int NONE				= 0;
	private static final int WEAPONS			= 1;
	private static final int WEAPON_MODS		= 2;
	private static final int UPGRADES			= 3;
	private static final int ASSETS				= 4;
	private static final int SKILLS				= 5;
	private static final int TACTICS			= 6;

	private UnlockParser mUnlockParser			= null;

	/**
	 * mCategoryCounter counts accepted BaseType elements and is reset when each section starts;
	 * mItemCounter counts SubType elements and is reset at each accepted BaseType. Together they
	 * make the id matched against mCategory.
	 */
	private int mCategoryCounter				= 0;
	private int mItemCounter					= 0;
	private int mCurrentSection					= NONE;

	public Vector<String>					mMods								= null;
	UnlockParser.CategoryStruct 			mCurrentCategory					= null;
	public Vector<UnlockParser.CategoryStruct>	mPrimaryWeapons						= null;
	public Vector<UnlockParser.CategoryStruct>	mSecondaryWeapons					= null;
	public Vector<UnlockParser.CategoryStruct>	mUpgrades							= null;
	public Vector<UnlockParser.CategoryStruct>	mAssets								= null;
	public Vector<UnlockParser.CategoryStruct>	mSkills								= null;
	public Vector<String>					mTactics							= null;

	/**
	 * Targets for UIAttribute values: the one weapon, or the mods and upgrades, matched by the
	 * latest SubType.
	 */
	private UnlockParser.WeaponStruct 				mCurrentWeapon				= null;
	private Vector<UnlockParser.ModStruct> 			mCurrentMods				= new Vector<UnlockParser.ModStruct>();
	private Vector<UnlockParser.AttachmentStruct>	mCurrentUpgrades			= new Vector<UnlockParser.AttachmentStruct>();

	/**
	 * Name of the latest BaseType, kept so that later SubType elements can tell whether their
	 * parent was skipped.
	 */
	private String sName;
	

	public CategoryParser(UnlockParser unlocks) {
		mUnlockParser = unlocks;
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, name, attributes);

		// Each section element starts fresh lists, so a repeated section replaces whatever an
		// earlier one built.
		if (localName.equalsIgnoreCase("Weapons")) {
			mCurrentSection	= WEAPONS;
			mCategoryCounter = 0;

			mPrimaryWeapons = new Vector<UnlockParser.CategoryStruct>();
			mSecondaryWeapons = new Vector<UnlockParser.CategoryStruct>();
		}
		else if (localName.equalsIgnoreCase("Upgrades")) {
			mCurrentSection	= UPGRADES;
			mCategoryCounter = 0;

			mUpgrades = new Vector<UnlockParser.CategoryStruct>();
		}
		else if (localName.equalsIgnoreCase("WeaponMods")) {
			mCurrentSection	= WEAPON_MODS;
			mCategoryCounter = 0;

			mMods = new Vector<String>();
		}
		else if (localName.equalsIgnoreCase("Assets")) {
			mCurrentSection	= ASSETS;
			mCategoryCounter = 0;

			mAssets = new Vector<UnlockParser.CategoryStruct>();
		}
		else if (localName.equalsIgnoreCase("Skills")) {
			mCurrentSection	= SKILLS;
			mCategoryCounter = 0;

			mSkills = new Vector<UnlockParser.CategoryStruct>();
		}
		else if (localName.equalsIgnoreCase("Tactics")) {
			mCurrentSection	= TACTICS;
			mCategoryCounter = 0;

			mTactics = new Vector<String>();
		}
		else if (localName.equalsIgnoreCase("BaseType")) {

			sName = attributes.getValue("sName");
 			// A BaseType whose name is missing, empty or "Undefined" is neither counted nor built,
 			// so the ids of later categories stay the same; mCurrentCategory still holds the
 			// previous category.
 			if (sName == null || sName.length() == 0 || sName.equals("Undefined"))
 				return;

 			mCategoryCounter++;
			mItemCounter = 0;
 			switch (mCurrentSection) {
 			case WEAPONS:
 				mCurrentCategory = mUnlockParser.new CategoryStruct();

 				mCurrentCategory.sName = sName;
 				// Lowercasing with Locale.US makes the map key the same on every device locale;
 				// the map supplies the resource id passed to getResString.
 				mCurrentCategory.mName = FarCry3Activity.getResString(WeaponData.mNameMap.get(sName.toLowerCase(Locale.US)));
 				
 				// A bIsSecondaryWeapon value of "1" files the category as secondary, and any other
 				// value files it as primary.
 				if (attributes.getValue("bIsSecondaryWeapon").equals("1"))
 					mSecondaryWeapons.add(mCurrentCategory);
 				else
 					mPrimaryWeapons.add(mCurrentCategory);
 				break;
 			case UPGRADES:
 				mCurrentCategory = mUnlockParser.new CategoryStruct();

 				mCurrentCategory.sName = sName;
 				mUpgrades.add(mCurrentCategory);
 				break;
 			case ASSETS:
 				mCurrentCategory = mUnlockParser.new CategoryStruct();

 				mCurrentCategory.sName = sName;
 				mAssets.add(mCurrentCategory);
 				break;
 			case SKILLS:
 				mCurrentCategory = mUnlockParser.new CategoryStruct();

 				mCurrentCategory.sName = sName;
 				mSkills.add(mCurrentCategory);
 				break;
 			// For mods and tactics only the name is kept, and no CategoryStruct is made.
 			case WEAPON_MODS:
 				mMods.add(sName);
 				break;
 			case TACTICS:
 				mTactics.add(sName);
 				break;
 			}
		}
		else if (localName.equalsIgnoreCase("SubType")) {

			// The UIAttribute elements that follow belong to this SubType alone.
			mCurrentWeapon = null;
			mCurrentUpgrades.clear();
			mCurrentMods.clear();

			if (mCurrentSection == NONE)
				return;

			// This tests the enclosing BaseType's name, not the SubType's, so items under a
			// skipped category are dropped before mItemCounter advances.
			if (sName == null || sName.length() == 0 || sName.equals("Undefined"))
				return;

			String subName = attributes.getValue("sName");

 			mItemCounter++;

 			// Items are keyed by category index * 100 + item index
 			int id = mCategoryCounter * 100 + mItemCounter;
 			// Example: the second SubType under the third accepted BaseType gets 3 * 100 + 2 =
 			// 302. With more than 99 items, the id would reach the next category's range.
 			switch (mCurrentSection) {
 			case WEAPONS:
 				// Weapons take only the first entry with this id. Its index in
 				// mUnlockParser.mWeapons is added to the category, and it becomes the target for
 				// stats.
 				for (int i = 0; i < mUnlockParser.mWeapons.size(); i++)
					if (mUnlockParser.mWeapons.get(i).mCategory == id) {
						mCurrentWeapon	= mUnlockParser.mWeapons.get(i);
						mCurrentCategory.mItems.add(i);
						break;
					}
 				break;
 			case UPGRADES:
 				mCurrentUpgrades.clear();
 				// Every matching attachment is renamed and collected for stats, but none is added
 				// to a category's items.
 				for (int i = 0; i < mUnlockParser.mAttachments.size(); i++)
					if (mUnlockParser.mAttachments.get(i).mCategory == id) {
						mCurrentUpgrades.add(mUnlockParser.mAttachments.get(i));
						
						mUnlockParser.mAttachments.get(i).sName = subName;
						mUnlockParser.mAttachments.get(i).mName = FarCry3Activity.getResString(AttachmentData.mNameMap.get(subName.toLowerCase(Locale.US)));
						mUnlockParser.mAttachments.get(i).mDesc = FarCry3Activity.getResString(AttachmentData.mDescMap.get(subName.toLowerCase(Locale.US)));
					}
 				break;
 			case WEAPON_MODS:
 				mCurrentMods.clear();
 				for (int i = 0; i < mUnlockParser.mMods.size(); i++)
					if (mUnlockParser.mMods.get(i).mCategory == id) {
						UnlockParser.ModStruct		m = mUnlockParser.mMods.get(i);
						mCurrentMods.add(m);

						m.sName = attributes.getValue("sName");
						m.mName = FarCry3Activity.getResString(ModData.mNameMap.get(subName.toLowerCase(Locale.US)));
						m.mDesc = FarCry3Activity.getResString(ModData.mDescMap.get(subName.toLowerCase(Locale.US)));
					}
 				break;
 			case SKILLS:
 				// Skills and assets add each matching index to the current category, while
 				// tactics, further down, only receive names and descriptions.
 				for (int i = 0; i < mUnlockParser.mSkills.size(); i++)
					if (mUnlockParser.mSkills.get(i).mCategory == id) {
						mUnlockParser.mSkills.get(i).sName = subName;
						mUnlockParser.mSkills.get(i).mName = FarCry3Activity.getResString(SkillData.mNameMap.get(subName.toLowerCase(Locale.US)));
						mUnlockParser.mSkills.get(i).mDesc = FarCry3Activity.getResString(SkillData.mDescMap.get(subName.toLowerCase(Locale.US)));
						mCurrentCategory.mItems.add(i);
					}
 				break;
 			case ASSETS:
 				for (int i = 0; i < mUnlockParser.mAssets.size(); i++)
					if (mUnlockParser.mAssets.get(i).mCategory == id) {
						mUnlockParser.mAssets.get(i).sName = subName;
						mUnlockParser.mAssets.get(i).mName = FarCry3Activity.getResString(AssetData.mNameMap.get(subName.toLowerCase(Locale.US)));
						mUnlockParser.mAssets.get(i).mDesc = FarCry3Activity.getResString(AssetData.mDescMap.get(subName.toLowerCase(Locale.US)));
						mCurrentCategory.mItems.add(i);
					}
 				
 				break;
 			case TACTICS:
 				for (int i = 0; i < mUnlockParser.mTactics.size(); i++)
					if (mUnlockParser.mTactics.get(i).mCategory == id) {
						mUnlockParser.mTactics.get(i).sName = subName;
						mUnlockParser.mTactics.get(i).mName = FarCry3Activity.getResString(TacticData.mNameMap.get(subName.toLowerCase(Locale.US)));
						mUnlockParser.mTactics.get(i).mDesc = FarCry3Activity.getResString(TacticData.mDescMap.get(subName.toLowerCase(Locale.US)));
					}
 				break;
 			}
		}
		else if (localName.equalsIgnoreCase("UIAttribute")) {

			int index;
 			switch (mCurrentSection) {
 			case WEAPONS:
 				// When the SubType matched no weapon, its attributes are dropped.
 				if (mCurrentWeapon == null)
 					break;

				// selAttribute is 1-based and values of 0 or less are ignored; for example,
				// selAttribute 3 with Value "12.5" sets mStats[2] to 12.5.
				index = Integer.parseInt(attributes.getValue("selAttribute"));
				if (index > 0)
					mCurrentWeapon.mStats[index - 1] = Float.parseFloat(attributes.getValue("Value"));
 				
 				break;
 			case UPGRADES:
				// Upgrades and mods write the same value into each struct matched by the last
				// SubType.
				index = Integer.parseInt(attributes.getValue("selAttribute"));
				if (index > 0) {
					float val = Float.parseFloat(attributes.getValue("Value"));
					for (int i = 0; i < mCurrentUpgrades.size(); i++)
						mCurrentUpgrades.get(i).mStats[index - 1] = val;
				}
 				break;
			case WEAPON_MODS:
				index = Integer.parseInt(attributes.getValue("selAttribute"));
				if (index > 0) {
					float val = Float.parseFloat(attributes.getValue("Value"));
					for (int i = 0; i < mCurrentMods.size(); i++)
						mCurrentMods.get(i).mStats[index - 1] = val;
				}
 				break;
 			}
		}
	}

	/**
	 * endElement and characters only pass through to the base class; all state changes happen in
	 * startElement.
	 */
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	/**
	 * Always returns an empty string.
	 */
	public String getString() {
		return "";
	}
}
