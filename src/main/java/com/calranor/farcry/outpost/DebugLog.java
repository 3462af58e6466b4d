package com.calranor.farcry.outpost;

import android.util.Log;

/**
 * The app's log, written through android.util.Log under one tag.
 */
public class DebugLog
{
	private static final String TAG = "Outpost";

	public static void log(String message)
	{
		Log.d(TAG, message);
	}

	public static void exception(Throwable e)
	{
		Log.e(TAG, e.toString(), e);
	}
}
