/*
 * Connects an OpenGL renderer and its hosting activity to a native game. init runs first: it
 * stores the activity, sets a GL hint and starts the native library. The first resize marks the
 * window as set, which newContext needs before it forwards anything. draw runs once per frame,
 * passing the measured frame time to native and logging an average frame rate every ten seconds.
 * pause, resume and shutdown switch native animation and rendering in a fixed order. Native calls
 * the do-methods to reach the activity, which they cast to therunactivity, and doGetConfigString
 * answers a few device and app queries.
 */
package com.welnevex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class gamewindow {

    /**
     * Used only for the first frame's time step: 1000 / 60 is about 16.67 ms.
     */
    static final double frameRate = 60.0;
    /**
     * Length, in seconds, of each frame-rate measuring window.
     */
    static final double showFPSEvery = 10.0;

    static final public int OPTION_SLOWDOWNMODE = 1;

    /**
     * Cleared by init and shutdown and set by resize; newContext forwards to native only while it
     * is true.
     */
    static boolean s_windowSet = false;
    static Activity s_activity = null;
    static int s_adConfigTest = 0;

    public static void init(Activity activity, GL10 gl) {
        init(activity, gl, "");
    }

    public static void init(Activity activity, GL10 gl, String nativeParams) {
        s_windowSet = false;
        s_activity = activity;
        /*  Used to make GL run faster with some potential tradeoff in quality. */
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                  GL10.GL_FASTEST);
        // Library setup comes before the game's nativeInit, and shutdown undoes them in reverse
        // order, first nativeDone and then nativeLibShutdown.
        nativeLibInit();
        nativeInit(nativeParams);
    }

    static native void nativeLibInit();

    public static void shutdown() {
        // Animation and rendering are paused before the native game and library are torn down.
        nativePauseAnimation(true);
        nativePauseRendering(true);
        nativeDone();
        nativeLibShutdown();

        s_activity = null;
        s_windowSet = false;
    }

    static native void nativeLibShutdown();

    public static void newContext(GL10 gl) {
        log.print("gamewindow.newContext: new context");
        // A new GL context that arrives before the first resize is logged and not passed on.
        if (s_windowSet) {
            nativeNewContext();
        } else {
            log.warning("!! newContext called before window set");
        }
    }

    public static void resize(GL10 gl, int w, int h) {
        nativeResize(w, h);
        // Set after nativeResize, so native already has a size when a later newContext is
        // forwarded.
        s_windowSet = true;
    }

    public static void pause() {
        nativePauseAnimation(true);
        nativePauseRendering(true);
    }

    /**
     * Resumes in the reverse order of pause: rendering first, then animation.
     */
    public static void resume() {
        nativePauseRendering(false);
        nativePauseAnimation(false);
    }
    public static void pauseGame() {
        nativePauseGame();
    }

    /**
     * Returns native's answer, or false when the native library does not provide nativeBackButton.
     */
    public static boolean backButton() {
        boolean pressHandled;
        try {
            pressHandled = nativeBackButton();
        } catch (UnsatisfiedLinkError e) {
            //NOTE: the native library may not provide this method
            log.info("gamewindow: native doesn't implement 'nativeBackButton'");
            pressHandled = false;
        }
        return pressHandled;
    }

    static long nextRenderNS   = 0;
    static int  frameCount     = 0;
    static long timeAtLastFrameCount = 0;

    /**
     * Zero means no frame has been drawn yet; draw then uses the nominal 60 fps step.
     */
    static long lastTickTimeNS = 0;


    /**
     * Time step, in milliseconds, of the most recent draw call; 0 before the first frame.
     */
    public static float frameTimeMS() {
        return lastFrameTimeMS;
    }

    static float lastFrameTimeMS = 0.0f;

    public static boolean mainMenuActive() {
        return nativeMainMenuActive();
    }

    public static boolean optionsReady() {
        return nativeOptionsReady();
    }

    public static void setOption(int option, boolean on) {
        nativeSetOption(option, on);
    }

    public static boolean getOption(int option) {
        return nativeGetOption(option);
    }

    public static void onLowMemory() {
        nativeOnLowMemory();
    }


    public static void draw(GL10 gl) {
        long curTimeNS = System.nanoTime();
        float frameTimeMS;
        // Example: ticks at 1,000,000,000 ns and 1,016,000,000 ns give 16,000,000 / 1,000,000 = 16
        // ms.
        if (lastTickTimeNS != 0) {
           frameTimeMS = (float)(curTimeNS - lastTickTimeNS) / 1000000.0f;
        } else {
            frameTimeMS = (float)(1000.0 / frameRate);
        }
        lastTickTimeNS = curTimeNS;
        lastFrameTimeMS = frameTimeMS;
        nativeRender(frameTimeMS);

        frameCount++;

        // Seconds since the window began. For example, 600 frames over 10.0 s log 60 fps, and then
        // both the count and the window start over.
        double timeDiff = (double)(curTimeNS - timeAtLastFrameCount) / 1000000000.0;
        if (timeDiff >= showFPSEvery) {
            double fps = (double)frameCount / timeDiff;
            log.info("fps: " + fps + "\n");
            frameCount = 0;
            timeAtLastFrameCount = curTimeNS;
        }
    }

    static native void nativeInit(String nativeParams);
    static native void nativeDone();
    static native void nativeResize(int w, int h);
    static native void nativeNewContext();
    static native void nativeRender(float frameTimeMS);
    static native void nativePauseGame();
    static native void nativePauseAnimation(boolean pause);
    static native void nativePauseRendering(boolean pause);
    static native boolean nativeBackButton();
    static native boolean nativeMainMenuActive();
    static native boolean nativeOptionsReady();
    static native void nativeSetOption(int option, boolean optionOn);
    static native boolean nativeGetOption(int option);
    static native void nativeOnLowMemory();

    public static void doOpenMarket() {
        if (null != s_activity) {
            // The activity passed to init must be a therunactivity, or the cast throws
            // ClassCastException.
            therunactivity.class.cast(s_activity).openMarket();
        } else {
            log.error("doOpenMarket(): !! s_activity is null");
        }
    }

    public static void doOpenURL(String url) {
        if (null != s_activity) {
            therunactivity.class.cast(s_activity).openURL(url);
        } else {
            log.error("doOpenURL(): !! s_activity is null");
        }
    }

    public static void doNotifyUser(final String title, final String message) {
        if (null != s_activity) {
            final therunactivity theActivity = therunactivity.class.cast(s_activity);
            Handler mainHandler = theActivity.getHandler();
            // Posted to the activity's handler so the dialog is built on that handler's thread.
            // s_activity is read when the runnable runs, not when it is posted; if shutdown has run
            // by then, nothing is shown.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == s_activity) {
                        log.error("doNotifyUser: !! s_activity is null");
                        return;
                    }
                    new AlertDialog.Builder(s_activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
                }});
        } else {
            log.error("doNotifyUser: !! s_activity is null");
        }
    }

    public static void doQuit() {
        log.print("doQuit(): native code asked to quit");
        therunactivity.class.cast(s_activity).finish();
    }


    public static int doGetScreenProfile() {
        if (null == s_activity) {
            return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
        }
       // Masking keeps only the size bits of screenLayout, giving one of the
       // Configuration.SCREENLAYOUT_SIZE_* values; with no activity it reports undefined.
       return s_activity.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Keys must match exactly; an unknown key, an empty language and a failed version lookup all
     * return null.
     */
    public static String doGetConfigString(String key) {
        if (key.equals("welnevex.device.manufacturer")) {
            return Build.MANUFACTURER;
        } else if (key.equals("welnevex.device.model")) {
            return Build.MODEL;
        } else if (key.equals("welnevex.user.locale")) {
            Locale currentLocal = Locale.getDefault();
            String locale = currentLocal.getLanguage();
            // An empty language code is returned as null rather than "".
            if (0 == locale.length()) {
                locale = null;
            }
            return locale;
        } else if (key.equals("welnevex.app.version")) {
            try {
                PackageInfo pinfo = s_activity.getPackageManager()
                          .getPackageInfo(s_activity.getPackageName(), 0);
                return pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                log.error("package name not found");
            }
        }
        return null;
    }
}
