package com.welnevex.core;

import android.util.Log;

/**
 * Logging for the Java side, under one module name. print always writes; info, warning and error
 * pass or not by the mode that setMode sets.
 */
public class log {

	public static final int MODE_WARNING = 1;

	static int    s_mode = MODE_WARNING;
	static String s_moduleName = "welnevex";

	public static void setMode(int mode) {
		s_mode = mode;
	}

	public static void setModuleName(String name) {
		s_moduleName = name;
	}

	public static void print(String msg) {
		Log.i(s_moduleName, msg);
	}

	public static void info(String msg) {
		if (s_mode < MODE_WARNING) {
			Log.i(s_moduleName, msg);
		}
	}

	public static void warning(String msg) {
		Log.w(s_moduleName, msg);
	}

	public static void error(String msg) {
		Log.e(s_moduleName, msg);
	}
}
