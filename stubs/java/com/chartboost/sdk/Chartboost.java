// Stand-in for the Chartboost ad SDK: no ad network here. A cached or shown interstitial is only
// asked of the delegate and reported back to it; a shown one stays until back is pressed.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

	static final String DEFAULT_LOCATION = "Default";
	static Chartboost s_shared = null;

	ChartboostDelegate mDelegate = null;
	/** the location of the interstitial showing, or null */
	String mShowing = null;

	public static Chartboost sharedChartboost() {
		if (s_shared == null) {
			s_shared = new Chartboost();
		}
		return s_shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		mDelegate = delegate;
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/**
	 * Closes the interstitial showing and returns true, or returns false when none shows.
	 */
	public boolean onBackPressed() {
		if (mShowing == null) {
			return false;
		}
		String location = mShowing;
		mShowing = null;
		mDelegate.didDismissInterstitial(location);
		mDelegate.didCloseInterstitial(location);
		return true;
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location) {
		if (mDelegate.shouldRequestInterstitial(location)) {
			mDelegate.didCacheInterstitial(location);
		}
	}

	public void showInterstitial() {
		showInterstitial(DEFAULT_LOCATION);
	}

	public void showInterstitial(String location) {
		if (mDelegate.shouldDisplayInterstitial(location)) {
			mShowing = location;
			mDelegate.didShowInterstitial(location);
		}
	}
}
