/*
 * Holds a received gift's id, sender, new flag and Reward.
 */
package com.calranor.farcry.outpost.data;

public class Gift {
	public int					mGiftId;
	public int					mSenderPid;
	public String				mSenderName;
	public int					mIsNew;
	public Reward				mData;
}
