/*
 * Static bridge that forwards Android input events to native code. init stores the activity, sends
 * the hardware flags to native code, reads the display rotation and, when an accelerometer is
 * present, registers a listener built with that rotation; shutdown unregisters it. The key,
 * controller, touch and accelerometer calls pass their arguments to matching native methods.
 * touchBegin and touchEnd keep a count of active touches, which isTouched reads and reset clears.
 * init must run first because it fills the shared static fields.
 */
package com.welnevex.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

//=========================================================================================
// input handling for java/android
//=========================================================================================
public class input
{

    // constants for controller buttons.
    public static final int CONTROLLER_BUTTON_INVALID = -1;
    /**
     * Button codes run from 0 to 13 and are passed unchanged to nativeControllerDown and
     * nativeControllerUp through the onControllerButton methods.
     */
    public static final int CONTROLLER_BUTTON_A = 0;
    public static final int CONTROLLER_BUTTON_B = 1;
    public static final int CONTROLLER_BUTTON_X = 2;
    public static final int CONTROLLER_BUTTON_Y = 3;
    public static final int CONTROLLER_BUTTON_START = 4;
    public static final int CONTROLLER_BUTTON_SELECT = 5;
    public static final int CONTROLLER_BUTTON_L1 = 6;
    public static final int CONTROLLER_BUTTON_R1 = 7;
    public static final int CONTROLLER_DPAD_UP = 8;
    public static final int CONTROLLER_DPAD_DOWN = 9;
    public static final int CONTROLLER_DPAD_LEFT = 10;
    public static final int CONTROLLER_DPAD_RIGHT= 11;
    public static final int CONTROLLER_BUTTON_L2 = 12;
    public static final int CONTROLLER_BUTTON_R2 = 13;

    // state values for the hardware controller state.
    public static final int CONTROLLER_STATE_DISCONNECTED = 0;
    /**
     * A state value is passed unchanged to nativeControllerState by onControllerState.
     */
    public static final int CONTROLLER_STATE_CONNECTED = 1;
    public static final int CONTROLLER_STATE_CONNECTED_PRO = 2;

    // static api methods
    // application start
    public static void init(Activity activity, boolean haveMultiTouch, boolean haveKeyPad, boolean haveAccelerometer)
    {
        // save the activity reference.
        s_activity = activity;
        
        // pass the HW info to the native input manager.
        nativeHWConfig(haveMultiTouch, haveKeyPad, haveAccelerometer);

        // get display
        Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // ROTATION_90 is kept if neither rotation query below succeeds.
        int rot = Surface.ROTATION_90; // best guess
        try
        {
            // getRotation is tried first; where the method does not exist, NoSuchMethodError sends
            // control to the older getOrientation call.
            rot = d.getRotation();
        }
        catch (NoSuchMethodError e1)
        {
            try
            {
                // Any failure here is swallowed, so rot keeps the ROTATION_90 default and init
                // carries on.
                rot = d.getOrientation();
            }
            catch (Throwable t)
            {
            }
        }

        log.info("Rotation: " + displayRotationToString(rot));

        // setup the sensor manager.
        s_sensorManager = (SensorManager) s_activity.getSystemService(Context.SENSOR_SERVICE);

        // if there is an accelerometer, attach a listener to it.
        if (haveAccelerometer)
        {
            log.info("setting up orientation sensors\n");

            // getDefaultSensor returns null when the device has no accelerometer, which leads to
            // the else branch.
            s_accelSensor = s_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (s_accelSensor != null)
            {
                // Create listener object
                s_sensorEventListener = new DSensorEventListener(rot);

                // Register listener
                s_sensorManager.registerListener(s_sensorEventListener, s_accelSensor, SensorManager.SENSOR_DELAY_GAME);
            }
            else
            {
                // Clearing the manager makes shutdown skip unregistering, since no listener was
                // registered on this path.
                s_accelSensor = null;
                s_sensorManager = null;
            }
        }

        // Touch counting starts from zero on each init.
        s_numTouchesActive = 0;
    }

    // game context on game start / restart.
    public static void reset()
    {
        // Clearing the count on restart stops touches left open from a previous game from keeping
        // isTouched true.
        s_numTouchesActive = 0;
    }

    public static void shutdown()
    {
        // A null manager means no listener needs removing, either because setup cleared it or
        // because shutdown already ran.
        if (s_sensorManager != null)
        {
            // Unregister the listener
            s_sensorManager.unregisterListener(s_sensorEventListener);

            s_accelSensor = null;
            s_sensorEventListener = null;
            s_sensorManager = null;
        }
    }

    /**
     * The native result is returned as is; this wrapper and the ones below it add no logic of
     * their own.
     */
    public static boolean onKeyDown(int key)
    {
        return nativeKeyDown(key);
    }

    public static boolean onKeyUp(int key)
    {
        return nativeKeyUp(key);
    }

    public static boolean onControllerState(int conState)
    {
        return nativeControllerState(conState);
    }

    public static boolean onControllerButtonDown(int button)
    {
        return nativeControllerDown(button);
    }

    public static boolean onControllerButtonUp(int button)
    {
        return nativeControllerUp(button);
    }

    public static boolean onControllerAnalogueSticks(float LX, float LY, float RX, float RY)
    {
        return nativeControllerAnalogueSticks(LX, LY, RX, RY);
    }


    public static boolean isTouched()
    {
        // The counter is never clamped. If touchEnd runs more often than touchBegin, it goes below
        // zero and still reads as not touched.
        return s_numTouchesActive > 0;
    }

    public static void touchBegin(int numTouches, int touchIdx, float x, float y)
    {
        // numTouches is only logged. The native side receives only the touch index and the
        // position.
        log.info("input.touchBegin: " + numTouches + ", id:" + touchIdx + ", " + x + ", " + y + "\n");
        s_numTouchesActive++;
        nativeTouchBegin(touchIdx, x, y);
    }

    public static void touchMove(int numTouches, int touchIdx, float x, float y)
    {
        log.info("input.touchMove: " + numTouches + ", id:" + touchIdx + ", " + x + ", " + y + "\n");
        nativeTouchMove(touchIdx, x, y);
    }

    public static void touchEnd(int numTouches, int touchIdx, float x, float y)
    {
        log.info("input.touchEnd: " + numTouches + ", id:" + touchIdx + ", " + x + ", " + y + "\n");
        // The counter is lowered before the native call, so isTouched already reflects the release
        // during nativeTouchEnd.
        s_numTouchesActive--;
       
        nativeTouchEnd(touchIdx, x, y);
    }

    public static void handleAccelerometer(float x, float y, float z)
    {
        // The axis values are forwarded unchanged.
        nativeAccelerometer(x, y, z);
    }

    private static String displayRotationToString(int rotation)
    {
        String result;
        switch (rotation)
        {
        case Surface.ROTATION_0:
            result = "ROTATION_0";
            break;
        case Surface.ROTATION_90:
            result = "ROTATION_90";
            break;
        case Surface.ROTATION_180:
            result = "ROTATION_180";
            break;
        case Surface.ROTATION_270:
            result = "ROTATION_270";
            break;
        default:
            // Values outside the four Surface constants are shown as they are; for example, 5
            // gives "unknown rotation: 5".
            result = "unknown rotation: " + rotation;
            break;
        }

        return result;
    }


    /**
     * Shared static state set by init and cleared by shutdown. A null s_sensorManager means there
     * is no registered listener to remove.
     */
    static Sensor s_accelSensor = null;
    static SensorManager s_sensorManager = null;
    static DSensorEventListener s_sensorEventListener = null;
    static Activity s_activity = null;
    /**
     * Raised by touchBegin and lowered by touchEnd.
     */
    static int      s_numTouchesActive = 0; // number of touches currently down

    // native methods
    static native void nativeHWConfig(boolean haveMultiTouch, boolean haveKeyPad, boolean haveAccelerometer);

    /**
     * The boolean results of these native calls reach the callers of the matching on* methods
     * unchanged.
     */
    static native boolean nativeKeyDown(int key);

    static native boolean nativeKeyUp(int key);

    static native boolean nativeControllerState(int conState);

    static native boolean nativeControllerDown(int button);

    static native boolean nativeControllerUp(int button);

    static native boolean nativeControllerAnalogueSticks(float LX, float LY, float RX, float RY);

    static native void nativeTouchBegin(int touchIdx, float x, float y);

    static native void nativeTouchMove(int touchIdx, float x, float y);

    static native void nativeTouchEnd(int touchIdx, float x, float y);

    static native void nativeAccelerometer(float x, float y, float z);
}
