/*
 * Turns accelerometer events into screen-relative readings and passes them to
 * input.handleAccelerometer. The display rotation is read once at construction and decides how the
 * device X and Y axes are swapped and negated. All three axes are then divided by a negative
 * gravity constant before they are handed on.
 */
package com.welnevex.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

class DSensorEventListener implements SensorEventListener
{
	/**
	 * The rotation is stored only here, so later display rotations are not seen unless a new
	 * listener is built.
	 */
	DSensorEventListener(int displayRotation)
	{
		m_displayRotation = displayRotation;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Unused
		// no-op
	}
	
	//-------------------------------------------------------------------------
	//
	// onSensorChanged
	//
	//-------------------------------------------------------------------------
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Events from any other sensor type are logged and dropped.
		if(Sensor.TYPE_ACCELEROMETER != event.sensor.getType())
		{
			log.warning("onSensorChanged: sensor not known\n");
			return;
		}
		
		float sensorZ = event.values[2];
		float sensorX = 0.0f;
		float sensorY = 0.0f;
		
		// Remaps device axes to screen axes; for example, with ROTATION_90 and device readings
		// x=2, y=5, this gives sensorX=-5 and sensorY=2.
		switch(m_displayRotation)
		{
			case Surface.ROTATION_0:
				sensorX =  event.values[0];
				sensorY =  event.values[1];
				break;
				
			case Surface.ROTATION_90:
				sensorX = -event.values[1];
				sensorY =  event.values[0];
				break;
				
			case Surface.ROTATION_180:
				sensorX = -event.values[0];
				sensorY = -event.values[1];
				break;
				
			case Surface.ROTATION_270:
				sensorX =  event.values[1];
				sensorY = -event.values[0];
				break;
				
			// An unknown rotation falls back to the unrotated mapping.
			default:
				log.warning("onSensorChanged: don't recognise screen orientation");
				sensorX =  event.values[0];
				sensorY =  event.values[1];
		}
		
		// normalise the accelerometer readings by gravity, giving a range of roughly -1.0 to 1.0
		float gravity = -9.807f;
		// The divisor is negative, so the sign flips; a device lying flat that reads z=+9.807
		// yields sensorZ=-1.0.
		sensorX /=gravity;
		sensorY /=gravity;
		sensorZ /=gravity;
		
		input.handleAccelerometer(sensorX, sensorY, sensorZ);
	}
	
	final static boolean s_enableThreshold = false;
	final static float  s_threshold = 0.05f;
	int         m_displayRotation;
}
