/*
 * Reads tactics from the shared mTactics list. Names, descriptions, icons and unlock rank are
 * looked up by position, and icons can also be looked up by ID. Most getters catch every exception
 * and return "" or null. getUnlockLevel, isUnlocked and getId throw on a null list or bad index.
 */
package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

import com.calranor.farcry.outpost.FarCry3Activity;

import java.util.Vector;

public class Tactics {

	public static Vector<UnlockParser.TacticStruct> mTactics = null;
	
	static public void close()
	{
		if (mTactics != null)
		{
			for (int i=0, size=mTactics.size(); i<size; i++)
			{
				// Each entry is closed before the vector is emptied and the field dropped.
				mTactics.get(i).close();
			}
			mTactics.clear();
		}
		mTactics = null;
	}
		
	static public String getName(int s, boolean sorted)
	{
		String ret = "";
		try
		{
			ret = mTactics.get(s).mName;
		}
		catch(Exception e){}
		return ret;
	}

	static public String getDescription(int s)
	{
		String ret = "";
		try
		{
			ret = mTactics.get(s).mDesc;
		}
		catch(Exception e){}
		return ret;
	}

	static public Bitmap getIcon(int index)
	{
		Bitmap ret = null;
		try
		{
			ret = FarCry3Activity.getBitmapFromAsset("upgrades/TX_" + mTactics.get(index).sName+".png");
		}
		catch(Exception e){}
		return ret;
	}

	/**
	 * Searches linearly by ID, not by position: the first match wins, and no match returns null.
	 */
	static public Bitmap getIconForID(int id)
	{
		Bitmap ret = null;
		for(UnlockParser.TacticStruct ts : mTactics)
		{
			if(ts.ID == id)
			{
				try
				{
					ret = FarCry3Activity.getBitmapFromAsset("upgrades/TX_" + ts.sName+".png");
				}
				catch(Exception e){}
				break;
			}
		}
		return ret;
	}

	static public int getUnlockLevel(int ta)
	{
		return mTactics.get(ta).mUnlockAtRank;
	}
	
	static public boolean isUnlocked(int ta)
	{		
		return (FarCry3Activity.getUserLevel() >= mTactics.get(ta).mUnlockAtRank);
	}

	static public int getId(int ta)
	{
		return mTactics.get(ta).ID;
	}
}
