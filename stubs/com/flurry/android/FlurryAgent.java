// Stand-in for the Flurry analytics SDK: the served SDK lacks the members the app calls. It only
// records the sessions and events, so a run can see what the app reported.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	public static final List<String> events = new ArrayList<String>();
	public static int sessions = 0;

	public static void onStartSession(Context context, String apiKey)
	{
		sessions++;
	}

	public static void onEndSession(Context context)
	{
		sessions--;
	}

	public static void onEvent(String event)
	{
		events.add(event);
	}

	public static void onEvent(String event, Map<String, String> parameters)
	{
		events.add(event + " " + parameters);
	}
}
