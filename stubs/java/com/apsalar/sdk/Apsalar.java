// Stand-in for the Apsalar analytics SDK: no analytics server here. It keeps the sessions and
// events that it is given in memory, one line each, and logs each one.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Apsalar {

	public static final List<String> received = new ArrayList<String>();

	static void receive(String line) {
		received.add(line);
		Log.i("Apsalar", line);
	}

	public static void startSession(Context context, String apiKey, String secret) {
		receive("session start: " + apiKey);
	}

	public static void event(String name) {
		receive("event: " + name);
	}

	public static void eventJSON(String name, JSONObject params) {
		receive("event: " + name + " " + params);
	}
}
