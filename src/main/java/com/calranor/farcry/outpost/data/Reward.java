/*
 * Holds one reward's type, tier, weapon and mod indices, XP and CRC.
 */
package com.calranor.farcry.outpost.data;

public class Reward
{
	public int mType;
	public int mTier;
	public int mWeaponIndex;
	public int mModIndex;
	public int mXP;
	public long mCRC;
}
