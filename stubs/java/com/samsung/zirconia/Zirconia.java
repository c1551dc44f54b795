// Stand-in for Samsung's licence check (Zirconia): no licence server can be reached here, so every
// check is refused.
package com.samsung.zirconia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Zirconia {

	LicenseCheckListener mListener;

	public Zirconia(Context context) {
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		mListener = listener;
	}

	/**
	 * The answer arrives later on the main thread: always invalid.
	 */
	public void checkLicense(boolean cached, boolean background) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mListener.licenseCheckedAsInvalid();
			}
		});
	}
}
