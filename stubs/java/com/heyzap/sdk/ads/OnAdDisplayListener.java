// Stand-in for the Heyzap ad SDK: the listener of an interstitial's display events.
package com.heyzap.sdk.ads;

public interface OnAdDisplayListener {

	public void onShow();
	public void onClick();
	public void onHide();
	public void onFailedToShow();
	public void onAvailable();
	public void onFailedToFetch();
}
