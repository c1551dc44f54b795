// Stand-in for the PowerA controller's device service: the listener of its events.
package com.bda.controller;

public interface ControllerListener {

	public void onKeyEvent(KeyEvent event);

	public void onMotionEvent(MotionEvent event);

	public void onStateEvent(StateEvent event);
}
