package com.welnevex.core;

/**
 * Keeps the running activity, so that the engine's asserts reach therunactivity._anythread_assert.
 */
public class platformassert {

	static therunactivity s_activity = null;

	public static void init(therunactivity activity) {
		s_activity = activity;
	}
}
