/*
 * Bridges the Chartboost ad SDK and native code through static state that every method shares.
 * initialize binds the SDK to an activity once and installs a delegate. The delegate passes
 * interstitial decisions and events to native, answers the first-session and more-apps questions
 * with true itself, and then starts a session. After that, native must call doInitialize before
 * any doCache or doShow call takes effect, because each of those quietly returns unless both the
 * SDK object and the native flag are set. doShutdown clears both, so a later initialize runs its
 * full setup again.
 */
package com.welnevex.core;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class chartboost {

    /* verbose logging, currently disabled */
    static void log_info(String msg) {
    }

    /**
     * Set by doInitialize and cleared by doShutdown; together with s_chartboost it gates every
     * cache and show request.
     */
    static boolean s_nativeInitialized = false;
    static Activity             s_activity   = null;
    /**
     * Non-null means initialize has completed its setup; while it is set, a second initialize call
     * returns early.
     */
    static Chartboost           s_chartboost = null;

    public static void initialize(Activity activity, String appID, String appSignature) {
        log.print("ChartBoost java-side init");
        // Saved before the already-initialized check, so a repeat call still replaces the activity
        // that onStart and onStop pass to the SDK.
        s_activity = activity;
        log.print("ChartBoost native-init.  AppID: " + appID);
        if (s_chartboost != null) {
            log.print("!! ChartBoost has already been Java initialized");
            return;
        }

        /* Setup ChartBoost */
        s_chartboost = Chartboost.sharedChartboost();
        // In this delegate, native decides whether an interstitial may be requested or displayed.
        // Native is also told when one fails to load, is dismissed, is closed or is clicked, and
        // no location string is passed on in any of these calls.
        s_chartboost.onCreate(activity, appID, appSignature, new ChartboostDelegate() {
            @Override
            public boolean shouldDisplayInterstitial(String location) {
                log_info("shouldDisplayInterstitial");
                // Native's boolean is returned to the SDK unchanged, so native can veto a display
                // even after doShowInterstitial asked for it.
                boolean ret = nativeShouldDisplayInterstitial();
                log_info("shouldDisplayInterstitial returning " + String.valueOf(ret));
                return ret;
            }

            @Override
            public boolean shouldRequestInterstitial(String location) {
                log_info("shouldRequestInterstitial");
                boolean ret = nativeShouldRequestInterstitial();
                log_info("shouldRequestInterstitial returning " + String.valueOf(ret));
                return ret;
            }

            @Override
            public void didFailToLoadInterstitial(String location) {
                log_info("didFailToLoadInterstitial");
                nativeDidFailToLoadInterstitial();
                log_info("didFailToLoadInterstitial retuning");
            }

            @Override
            public void didDismissInterstitial(String location) {
                log_info("didDismissInterstitial");
                nativeDidDismissInterstitial();
                log_info("didDismissInterstitial returning");
            }

            @Override
            public void didCloseInterstitial(String location) {
                log_info("didCloseInterstitial");
                nativeDidCloseInterstitial();
                log_info("didCloseInterstitial returned");
            }

            @Override
            public void didClickInterstitial(String location) {
                log_info("didClickInterstitial");
                nativeDidClickInterstitial();
                log_info("didClickInterstitial returned");
            }

            @Override
            public void didCacheInterstitial(String location) {
                // Caching and showing are only logged here; native hears about neither, only about
                // the failure, dismiss, close and click events above.
                log_info("didCacheInterstitial");
                log_info("didCacheInterstitial exiting");
            }

           @Override
           public boolean shouldRequestInterstitialsInFirstSession() {
                 log_info("shouldRequestInterstitialsInFirstSession: true");
                 return true;
           }


           // None of the more-apps events below reach native; each is only logged, and the
           // more-apps questions are all answered true here.
           @Override
           public void didShowMoreApps() {
                   log_info("didShowMoreApps");
                   log_info("didShowMoreApps exiting");
           }

           @Override
           public void didClickMoreApps() {
                   log_info("didClickMoreApps");
                   log_info("didClickMoreApps exiting");
           }

            @Override
            public void didShowInterstitial(String location) {
                log_info("didShowInterstitial");
                log_info("didShowInterstitial exiting");
            }

           @Override
           public boolean shouldDisplayLoadingViewForMoreApps() {
                   log_info("shouldDisplayLoadingViewForMoreApps: true");
                   return true;
           }

           @Override
           public boolean shouldRequestMoreApps() {
                   log_info("shouldRequestMoreApps: true");
                   return true;
           }

           @Override
           public boolean shouldDisplayMoreApps() {
               log_info("shouldDisplayMoreApps: true");
               return true;
           }

           @Override
           public void didFailToLoadMoreApps() {
               log_info("didFailToLoadMoreApps");
               log_info("didFailToLoadMoreApps exiting");
           }

           @Override
           public void didCacheMoreApps() {
               log_info("didCacheMoreApps");
               log_info("didCacheMoreApps exiting");
           }

           @Override
           public void didDismissMoreApps() {
               log_info("didDismissMoreApps");
               log_info("didDismissMoreApps exiting");
           }

           @Override
           public void didCloseMoreApps() {
                   log_info("didCloseMoreApps");
                   log_info("didCloseMoreApps exiting");
           }

        });

        // Runs only on the first call, because a repeat call returns at the guard above before
        // reaching it.
        s_chartboost.startSession();
    }


    public static void onStart() {
        if (s_chartboost != null) {
            log_info("chartboost.onStart:");
            // Uses the activity saved by the most recent initialize call.
            s_chartboost.onStart(s_activity);
        } else {
            log_info("chartboost.onStart: chartboost not initialized yet");
        }
    }

    public static void onStop() {
        if (s_chartboost != null) {
            log_info("chartboost.onStop:");
            s_chartboost.onStop(s_activity);
        } else {
            log_info("chartboost.onStop: chartboost not initialized yet");
        }
    }

    public static boolean onBackPressed() {
        if (s_chartboost!= null) {
            // True means the SDK consumed the back press, and the caller should not handle it
            // again.
            if (s_chartboost.onBackPressed()) {
                log_info("chartboost.onBackPressed: handled by chartboost");
                return true;
            } else {
                log.print("chartboost.onBackPressed: CB.onBackPressed retnd false");
            }
        } else {
            log.info("chartboost.onBackPressed: not initialized yet");
        }
        // False both when the SDK is not set up and when it declined the press, leaving the caller
        // to handle it.
        return false;
    }


    /**
     * Called from native once initialize has run. Returns true only when the SDK object exists and
     * the native flag was clear. After doShutdown it returns false until initialize runs again.
     */
    public static boolean doInitialize() {
        if (s_chartboost == null) {
            log.print("chartboost.doInitialize: !! not initialized from java");
            return false;
        }
        if (s_nativeInitialized) {
            log.print("chartboost.doInitialize: !! already native initialized");
            return false;
        }
        log_info("chartboost.doInitialize: init called form native");
        s_nativeInitialized = true;
        return true;
    }

    /**
     * Drops the SDK reference and the native flag so initialize and doInitialize can succeed
     * again; s_activity is left as it was.
     */
    public static void doShutdown() {
        s_nativeInitialized = false;
        s_chartboost        = null;
    }

    /**
     * Implemented by the native library; each is invoked from the delegate in initialize and takes
     * no arguments.
     */
    static native void nativeDidFailToLoadInterstitial();
    static native void nativeDidDismissInterstitial();
    static native void nativeDidCloseInterstitial();
    static native void nativeDidClickInterstitial();
    static native boolean nativeShouldRequestInterstitial();
    static native boolean nativeShouldDisplayInterstitial();



    /* recieved from native requesting that I cache an interstitial at location */
    public static void doCacheInterstitial(String location) {
        // With either guard failing, the request is logged and dropped, not queued for later.
        if (s_chartboost == null) {
            log.print("chartboost.doCacheInterstitial: !! not java initialized");
            return;
        }
        if (!s_nativeInitialized) {
            log.print("chartboost.doCacheInterstitial: !! not native-initialized");
            return;
        }
        log_info("chartboost.doCacheInterstitial(" + location + ")");
        s_chartboost.cacheInterstitial(location);
    }


    /* cache interstitial at "default" location */
    public static void doCacheInterstitial() {
        if (s_chartboost == null) {
            log.print("chartboost.doCacheInterstitial: !! not java initialized");
            return;
        }
        if (!s_nativeInitialized) {
            log.print("chartboost.doCacheInterstitial: !! not native-initialized");
            return;
        }
        log_info("chartboost.doCacheInterstitial():");
        s_chartboost.cacheInterstitial();
    }




    /**
     * Uses the same two guards as caching; it does not check that an interstitial was cached
     * first, and the delegate's shouldDisplayInterstitial can still refuse the display.
     */
    public static void doShowInterstitial(String location) {
        if (s_chartboost == null) {
            log.print("chartboost.doShowInterstitial: !! not java initialized");
            return;
        }
        if (!s_nativeInitialized) {
            log.print("chartboost.doShowInterstitial: !! not native initialized");
            return;
        }

        log_info("chartboost.doShowInterstitial(" + location + ")");
        s_chartboost.showInterstitial(location);
    }

    public static void doShowInterstitial() {
        if (s_chartboost == null) {
            log.print("chartboost.doShowInterstitial: !! not java initialized");
            return;
        }
        if (!s_nativeInitialized) {
            log.print("chartboost.doShowInterstitial: !! not native initialized");
            return;
        }

        log_info("chartboost.doShowInterstitial()");
        s_chartboost.showInterstitial();
    }



}
