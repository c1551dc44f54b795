// Stand-in for the Flurry analytics SDK: no analytics server here. It keeps the sessions and
// events that it is given in memory, one line each, and logs each one.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	public static final List<String> received = new ArrayList<String>();

	static void receive(String line) {
		received.add(line);
		Log.i("FlurryAgent", line);
	}

	public static void onStartSession(Context context, String apiKey) {
		receive("session start: " + apiKey);
	}

	public static void onEndSession(Context context) {
		receive("session end");
	}

	public static void logEvent(String name) {
		receive("event: " + name);
	}

	public static void logEvent(String name, Map<String, String> params) {
		receive("event: " + name + " " + params);
	}
}
