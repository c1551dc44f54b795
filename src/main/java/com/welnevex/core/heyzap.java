/*
 * Starts the Heyzap SDK for an activity and, only if native init succeeds, forwards each
 * interstitial overlay event to a matching native callback. doShow and doHide post the overlay's
 * display or dismissal to the UI thread. They return true once posted, or false while no activity
 * is set. shutdown removes the listener and clears the activity.
 */
package com.welnevex.core;

import android.app.Activity;

import com.heyzap.sdk.HeyzapLib;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialOverlay;
import com.heyzap.sdk.ads.OnAdDisplayListener;

public class heyzap {
	static Activity s_activity = null;
	
	public static boolean initialize(Activity activity) {
		s_activity = activity;
		
        // Both SDK calls run before nativeInit, so the SDK is started even when native init then
        // fails.
        HeyzapLib.load(activity, false);
		HeyzapAds.start(activity);
		 
		boolean initOK = true;
		
		if  (!nativeInit()) {
			log.error("!! heyzap native init failed.");
			// On failure no listener is set, so overlay events never reach native; s_activity
			// stays set, and doShow still posts displays.
			initOK = false;
		} else {
			InterstitialOverlay.setDisplayListener(new OnAdDisplayListener() {
				public void onShow(){
					log.info("heyzap.onShow:");
					nativeOnShow();
				}
				public void onClick(){
					log.info("heyzap.onClick:");
					nativeOnClick();
				}
				public void onHide() {
					log.info("heyzap.onHide:");
					nativeOnHide();
				}
				public void onFailedToShow(){
					log.info("heyzap.onFailedToShow:");
					nativeOnFailedToShow();
				}
				public void onAvailable() {
					log.info("heyzap.onAvailable:");
					nativeOnAvailable();
				}
				public void onFailedToFetch(){
					log.info("heyzap.onFailedToFetch:");
					nativeOnFailedToFetch();
				}
	        });
			log.print("Heyzap: initialized");
		}
		return initOK;
	}

	public static void shutdown() {
		if (null != s_activity) {
			InterstitialOverlay.setDisplayListener(null);	
			s_activity = null;
		}
	}
	
	public static boolean doShow() {
		if (null == s_activity) {
			log.error("heyzap.doShow: not initialized");
			return false;
		}
		s_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// s_activity is read when the runnable runs on the UI thread, not when it is
				// posted.
				InterstitialOverlay.display(s_activity);
			}});
		// True means only that the display was posted; native learns the outcome through onShow or
		// onFailedToShow.
		return true;
	}
	
	public static boolean doHide() {
		if (null == s_activity) {
			log.error("heyzap.doHide: not initialized");
			return false;
		}
		s_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InterstitialOverlay.dismiss();
			}});
		return true;
	}
	
	
    static native boolean nativeInit();
    static native void nativeShutdown();
    
    static native void nativeOnShow();
    static native void nativeOnClick();
    static native void nativeOnHide();
    static native void nativeOnFailedToShow();
    static native void nativeOnAvailable();
    static native void nativeOnFailedToFetch();


}
