// Stand-in for the OpenKit sign-in service: no OpenKit server here, so no user is ever signed in.
package io.openkit;

import android.content.Context;

public class OpenKit {

	public static void initialize(Context context, String appCode) {
	}

	public static Object getCurrentUser() {
		return null;
	}
}
