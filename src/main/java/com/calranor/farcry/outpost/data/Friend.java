/*
 * Holds a friend's display name and PID string.
 */
package com.calranor.farcry.outpost.data;

public class Friend {
	public String mName;
	public String mPID;
}
