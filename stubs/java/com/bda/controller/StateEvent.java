// Stand-in for the PowerA controller's device service: a change of the controller's state.
package com.bda.controller;

public class StateEvent {

	final int mState;
	final int mAction;

	public StateEvent(int state, int action) {
		mState = state;
		mAction = action;
	}

	public int getState() {
		return mState;
	}

	public int getAction() {
		return mAction;
	}
}
