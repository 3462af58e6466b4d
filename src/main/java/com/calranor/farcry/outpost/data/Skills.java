/*
 * Reads skills by position from the shared mSkills list. The name, description, icon and category
 * lookups catch every exception and return "", null or -1, so a null list or bad index fails
 * silently. isUnlocked and getUnlockLevel let such errors through.
 */
package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Vector;

public class Skills
{
	public static Vector<UnlockParser.SkillStruct> mSkills = null;
	public static Vector<UnlockParser.CategoryStruct> mCategories = null;
		
	public static String getName(int s)
	{
		String ret = "";
		try
		{
			ret = mSkills.get(s).mName;
		}
		catch(Exception e){}
		return ret;
	}

	public static String getDescription(int s)
	{
		String ret = "";
		try
		{
			ret = mSkills.get(s).mDesc;
		}
		catch(Exception e){}
		return ret;
	}

	static public void close()
	{
		if(mSkills!=null)
		{
			mSkills.clear();
		}
		if(mCategories != null)
		{
			mCategories.clear();
		}

		mSkills = null;
		mCategories = null;
	}

	public static Bitmap getIcon(int index)
	{
		Bitmap ret = null;
		try
		{
			// The path is "upgrades/TX_" plus sName as stored plus ".png", with no case change.
			ret = FarCry3Activity.getBitmapFromAsset("upgrades/TX_" + mSkills.get(index).sName+".png");
		}
		catch(Exception e){}
		return ret;
	}

	public static int getSkillCategory(int skill)
	{
		int ret = -1;
		try
		{
			// Integer division drops the last two digits, so mCategory 203 gives category 2.
			ret = mSkills.get(skill).mCategory/100;
		}
		catch(Exception e){}
		return ret;
	}

	public static boolean isUnlocked(int skill)
	{
		return (FarCry3Activity.getUserLevel() >= mSkills.get(skill).mUnlockAtRank);
	}

	public static int getUnlockLevel(int skill)
	{
		return mSkills.get(skill).mUnlockAtRank;
	}

	public static Vector<UnlockParser.CategoryStruct> getCategories()
	{
		return mCategories;
	}
}
