// Stand-in for the PowerA controller's device service: a button going down or up.
package com.bda.controller;

public class KeyEvent {

	final int mAction;
	final int mKeyCode;

	public KeyEvent(int action, int keyCode) {
		mAction = action;
		mKeyCode = keyCode;
	}

	public int getAction() {
		return mAction;
	}

	public int getKeyCode() {
		return mKeyCode;
	}
}
