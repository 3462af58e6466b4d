/*
 * Holds one machine's unlock state and level, base time, progress and boost flag, speed-boost
 * count, current decode and Reward.
 */
package com.calranor.farcry.outpost.data;

public class Machine {

	public boolean					mUnlocked;
	public int						mUnlockLevel;
	public double					mBaseTime;
	public double					mBaseProgress;
	public boolean					mBaseBoosted;
	public int						mGiveSpeedBoost;
	public int						mCurrentDecode;
	public Reward					mReward;


}
