// Stand-in for the Heyzap ad SDK: no ad network here; starting it does nothing.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {

	public static void start(Activity activity) {
	}
}
