// Stand-in for the Heyzap SDK: no ad network here; loading it does nothing.
package com.heyzap.sdk;

import android.app.Activity;

public class HeyzapLib {

	public static void load(Activity activity, boolean showPrompt) {
	}
}
