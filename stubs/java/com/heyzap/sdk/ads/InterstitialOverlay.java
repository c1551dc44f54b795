// Stand-in for the Heyzap ad SDK: no ad network here. Displaying an interstitial tells the
// listener it shows, dismissing it tells the listener it hides.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialOverlay {

	static OnAdDisplayListener s_listener = null;

	public static void setDisplayListener(OnAdDisplayListener listener) {
		s_listener = listener;
	}

	public static void display(Activity activity) {
		if (s_listener != null) {
			s_listener.onShow();
		}
	}

	public static void dismiss() {
		if (s_listener != null) {
			s_listener.onHide();
		}
	}
}
