package com.welnevex.core;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread's renderer: starts the Java bridges and the engine on the first surface, forwards
 * frames, lifecycle calls and keys to them, and detects frames that run slowly while the screen is
 * touched.
 */
class GameRenderer implements GLSurfaceView.Renderer
{
	therunactivity    mActivity;
	GameGLSurfaceView mView;
	String            mNativeParams;
	boolean           mStarted = false;
	
	/**
	 * A frame longer than this, in ms, while the screen is touched counts as slow.
	 */
	float             mTouchDetectorThresholdMS = 50.0f;
	boolean           mSlowdownReported = false;
	
	GameRenderer(therunactivity activity, GameGLSurfaceView view, String nativeParams)
	{
		mActivity     = activity;
		mView         = view;
		mNativeParams = nativeParams;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A later call means the GL context was lost and made again.
		if(mStarted)
		{
			gamewindow.newContext(gl);
			return;
		}
		mStarted = true;
		
		PackageManager pm = mActivity.getPackageManager();
		Configuration  conf = mActivity.getResources().getConfiguration();
		
		fileloading.init(mActivity);
		input.init(mActivity,
				   pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH),
				   conf.keyboard != Configuration.KEYBOARD_NOKEYS,
				   pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
		gamewindow.init(mActivity, gl, mNativeParams);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		gamewindow.resize(gl, w, h);
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		gamewindow.draw(gl);
		
		// The slowdown dialog is offered once, and only while slowdown mode is still off.
		if(!mSlowdownReported && gamewindow.frameTimeMS() > mTouchDetectorThresholdMS && mView.isTouched()
		   && gamewindow.optionsReady() && !gamewindow.getOption(gamewindow.OPTION_SLOWDOWNMODE))
		{
			mSlowdownReported = true;
			log.print("GameRenderer: slow frame while touched: " + gamewindow.frameTimeMS() + "ms\n");
			mActivity.getHandler().post(new Runnable() {
				public void run() {
					mView.onPause();
					mActivity.onSlowdown(); }});
		}
	}
	
	public void pause()
	{
		gamewindow.pause();
	}
	
	public void resume()
	{
		gamewindow.resume();
	}
	
	public void pauseGame()
	{
		gamewindow.pauseGame();
	}
	
	public void backButton()
	{
		gamewindow.backButton();
	}
	
	public void onKeyDown(int keyCode)
	{
		input.onKeyDown(keyCode);
	}
	
	public void onKeyUp(int keyCode)
	{
		input.onKeyUp(keyCode);
	}
	
	public void onDestroy()
	{
		gamewindow.shutdown();
		input.shutdown();
		fileloading.shutdown();
	}
	
	public void enableSlowdownMode()
	{
		gamewindow.setOption(gamewindow.OPTION_SLOWDOWNMODE, true);
	}
	
	public void setTouchDetectorThreshold(float intervalMS)
	{
		mTouchDetectorThresholdMS = intervalMS;
	}
}
