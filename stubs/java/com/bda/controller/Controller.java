// Stand-in for the PowerA controller's device service: no hardware here. What the device side
// sends reaches the listener through the handler given, and getState answers what it last set.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {

	static Controller s_instance = null;

	ControllerListener mListener = null;
	Handler mHandler = null;
	int[] mStates = new int[8];

	public static Controller getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new Controller();
		}
		return s_instance;
	}

	public boolean init() {
		return true;
	}

	public void setListener(ControllerListener listener, Handler handler) {
		mListener = listener;
		mHandler = handler;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void exit() {
		mListener = null;
	}

	public int getState(int state) {
		return mStates[state];
	}

	//-- the device side

	public void setState(int state, int value) {
		mStates[state] = value;
	}

	public void send(final Object event) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener == null) {
					return;
				}
				if (event instanceof KeyEvent) {
					mListener.onKeyEvent((KeyEvent) event);
				} else if (event instanceof MotionEvent) {
					mListener.onMotionEvent((MotionEvent) event);
				} else {
					mListener.onStateEvent((StateEvent) event);
				}
			}
		});
	}
}
