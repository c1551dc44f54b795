// Stand-in for the Localytics analytics SDK: no analytics server here. It keeps the sessions,
// uploads and events that it is given in memory, one line each, and logs each one.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsSession {

	public static final List<String> received = new ArrayList<String>();

	final String mAppKey;

	public LocalyticsSession(Context context, String appKey) {
		mAppKey = appKey;
	}

	void receive(String line) {
		received.add(line);
		Log.i("Localytics", mAppKey + ": " + line);
	}

	public void open() {
		receive("open");
	}

	public void close() {
		receive("close");
	}

	public void upload() {
		receive("upload");
	}

	public void tagEvent(String name) {
		receive("event: " + name);
	}

	public void tagEvent(String name, Map<String, String> params) {
		receive("event: " + name + " " + params);
	}
}
