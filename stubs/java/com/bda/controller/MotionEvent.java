// Stand-in for the PowerA controller's device service: the sticks' axes, by Android axis number.
package com.bda.controller;

public class MotionEvent {

	final float[] mAxes = new float[48];

	public MotionEvent setAxisValue(int axis, float value) {
		mAxes[axis] = value;
		return this;
	}

	public float getAxisValue(int axis) {
		return mAxes[axis];
	}
}
