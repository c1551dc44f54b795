/*
 * Builds the game's GL surface by choosing an EGL context and config, either ES2 through its own
 * factory and config chooser or ES1 through the built-in chooser, and attaches GameRenderer.
 * Touch, key, lifecycle and external controller callbacks arrive on the UI thread. Each one copies
 * what it needs into final locals and queues a Runnable through queueEvent, so GameRenderer and
 * input are only called on the render thread. mRenderer is shared by both threads: onDestroy
 * queues a task that sets it to null on the render thread, and then polls it from the UI thread
 * until that has happened. mPowerAController is created in init and released in onDestroy.
 */
package com.welnevex.core;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class GameGLSurfaceView extends GLSurfaceView
{
	Activity     mActivity;
	/**
	 * volatile because the render thread writes null to it in onDestroy while the UI thread polls
	 * it and checks it in event handlers.
	 */
	volatile GameRenderer mRenderer;
	
	/**
	 * mLastTouchReportTime and mNumTouchEvents count touch events over windows of at least two
	 * seconds, in nanoTime units.
	 */
	long         mLastTouchReportTime;
	int          mNumTouchEvents;
	/**
	 * Milliseconds that onTouchEvent sleeps the UI thread after each event; 0 means no sleep.
	 */
	int          mTouchSupressMS;
	/**
	 * Set only by ACTION_DOWN and ACTION_UP, so it tracks the primary pointer alone.
	 */
	boolean      mScreenTouched;
	
	public GameGLSurfaceView(therunactivity activity, boolean gles2,
							 int red, int green, int blue, int alpha, int depth,
							 String nativeParams)
	{
		// The application context is passed to the view, not the activity itself.
		super(activity.getApplication());
		init(activity, gles2, red, green, blue, alpha, depth, nativeParams);
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// init
	//
	//--------------------------------------------------------------------------------------------------------
	
	private void init(therunactivity activity, boolean gles2,
					  int red, int green, int blue, int alpha, int depth,
					  String nativeParams)
	{
		log.info("GameGLSurfaceView starting\n");
		
		mActivity = activity;
		// The renderer is created here but attached last, because GLSurfaceView needs the context
		// version, factory and config chooser set before setRenderer.
		mRenderer = new GameRenderer(activity, this, nativeParams);
		
		mPowerAController = Controller.getInstance(mActivity);
		mPowerAController.init();
		// The Handler is bound to the looper of the constructing thread.
		mPowerAController.setListener(new PowerAListener(), new Handler());
		
		mLastTouchReportTime = System.nanoTime();
		mNumTouchEvents      = 0;
		mScreenTouched       = false;
		
		// Starts with no sleep after touch events.
		setTouchSupression(0);
	
		if(gles2)
		{ 
			// A surface that requests alpha bits is given a translucent pixel format so the alpha
			// can show through.
			if(alpha > 0)
				getHolder().setFormat(PixelFormat.TRANSLUCENT);
			
			// Platform levels without this method throw NoSuchMethodError; it is logged and setup
			// carries on without it.
			try {
				setPreserveEGLContextOnPause(true);
			}
			catch (NoSuchMethodError e) {
				log.warning("setPreserveEGLContextOnPause not available");
			}
			
			setEGLContextClientVersion(2);
			setEGLContextFactory(new GLES2ContextFactory());
			setEGLConfigChooser(new GLES2ConfigChooser(red, green, blue, alpha, depth, 0));
		}
		else
		{
			// default to ES1
			setEGLConfigChooser(red, green, blue, alpha, depth, 0);
		}
		
		setRenderer(mRenderer);
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// GLES2ContextFactory
	//
	//--------------------------------------------------------------------------------------------------------
	
	private static class GLES2ContextFactory implements GLSurfaceView.EGLContextFactory
	{
		/**
		 * EGL attribute key for the requested client API version, paired with 2 in createContext.
		 */
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
		{
			log.info("Creating OpenGL ES 2.0 context ...");
			// Drains and logs any pending EGL errors first, so errors logged after the call belong
			// to eglCreateContext.
			checkEglError("Status before eglCreateContext", egl);
			
			int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context;
			
			log.info("calling eglCreateContext");
			// No share context is used; on failure the result is whatever EGL returns, and the
			// errors are only logged.
			context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
			log.info("back from eglCreateContext");
			
			checkEglError("Status after eglCreateContext", egl);
			
			return context;
		}
		
		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// checkEglError
	//
	//--------------------------------------------------------------------------------------------------------
	
	private static void checkEglError(String prompt, EGL10 egl)
	{
		// eglGetError returns the current error and resets it, so the loop logs each pending error
		// until EGL_SUCCESS comes back.
		int error;
		
		while((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
		{
			log.print(String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// GLES2ConfigChooser
	//
	//--------------------------------------------------------------------------------------------------------
	
	private static class GLES2ConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		static final int EGL_OPENGL_ES2_BIT = 4;
		static final int EGL_DEPTH_ENCODING_NV = 0x30e2;
		static final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30e3;
	
		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;
		
		/**
		 * Scratch buffer that findConfigAttrib reuses on every call; each value is read out before
		 * the next query overwrites it.
		 */
		private int[] mValue = new int[1];
		
		public GLES2ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
		{
			mRedSize    = r;
			mGreenSize  = g;
			mBlueSize   = b;
			mAlphaSize  = a;
			mDepthSize  = depth;
			mStencilSize= stencil;
			
			log.info(String.format("GLES2ConfigChooser: Red %d, Green %d, Blue %d, Alpha %d, Depth %d, Stencil %d",
								   mRedSize,
								   mGreenSize,
								   mBlueSize,
								   mAlphaSize,
								   mDepthSize,
								   mStencilSize
								   ));
		}
		
		//--------------------------------------------------------------------------------------------------------
		//
		// getConfigs
		//
		//--------------------------------------------------------------------------------------------------------
		
		private EGLConfig[] getConfigs(EGL10 egl, EGLDisplay disp, int[] attrs)
		{
			// Calls eglChooseConfig twice: first with a null array to learn the match count, then
			// with an array of that size. With zero matches it returns an empty array.
			int[] numConfig = new int[1];
			
			// determine how many configs that we want
			egl.eglChooseConfig(disp, attrs, null, 0, numConfig);
			
			int numConfigs = numConfig[0];
			
			log.info("getConfigs: " + numConfigs + " suitable configs");
			
			EGLConfig[] configs = new EGLConfig[numConfigs];
			
			// actually allocate configs now
			egl.eglChooseConfig(disp, attrs, configs, numConfigs, numConfig);
			
			return configs;
		}
		
		//--------------------------------------------------------------------------------------------------------
		//
		// chooseConfig
		//
		//--------------------------------------------------------------------------------------------------------
		
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			log.info("chooseConfig:");
			
			// The actual surface is generated by the phone and based on the values of
			// mRedSize etc, so we need to use these values for our surface.
			// We'll try a couple of times, with falling back protocols if necessary ...
			
			// attribs for eglChoseConfig
			int[] configAttribs = {
				EGL10.EGL_RED_SIZE, mRedSize,
				EGL10.EGL_GREEN_SIZE, mGreenSize,
				EGL10.EGL_BLUE_SIZE, mBlueSize,
				EGL10.EGL_ALPHA_SIZE, mAlphaSize,
				EGL10.EGL_DEPTH_SIZE, mDepthSize,
				EGL10.EGL_STENCIL_SIZE, mStencilSize,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE // pad space for depth encoding NV
			};
			
			EGLConfig[] configs;
			
			// first, try to set non-linear depth encoding mode
			
			if(16 == mDepthSize)
			{
				log.info("trying non-linear depth ...");
				configAttribs[14] = EGL_DEPTH_ENCODING_NV;
				configAttribs[15] = EGL_DEPTH_ENCODING_NONLINEAR_NV;
			}
			
			configs = getConfigs(egl, display, configAttribs);
			
			// If 24-bit depth finds nothing, the fields themselves drop to 16 depth and 0 stencil,
			// so the later 16-bit block and the matching loop use these lower values. For example,
			// a request for 24/8 with no match retries 16/0 nonlinear, then 16/0 plain.
			if(0 == configs.length && 24 == mDepthSize)
			{
				log.info("trying 16 bit, non-linear depth ...");
				mDepthSize   = 16;
				mStencilSize = 0;
				
				configAttribs[9]  = mDepthSize;
				configAttribs[11] = mStencilSize;
				configAttribs[14] = EGL_DEPTH_ENCODING_NV;
				configAttribs[15] = EGL_DEPTH_ENCODING_NONLINEAR_NV;
				
				configs = getConfigs(egl, display, configAttribs);
			}
			
			// then try 16 bit depth buffer
			if(0 == configs.length && 16 == mDepthSize)
			{
				log.info("trying 16 bit regular depth ...");
				
				mStencilSize = 0;
				
				configAttribs[9]  = 16;
				configAttribs[11] = 0;
				configAttribs[14] = EGL10.EGL_NONE;
				configAttribs[15] = EGL10.EGL_NONE;
				
				configs = getConfigs(egl, display, configAttribs);
			}
			
			// if we reached here, we don't know what to do, we don't have any configurable configs
			if(configs.length <= 0)
			{
				log.error("No available configs");
				throw new IllegalArgumentException("No GLES configs");
			}
			
			// Picks among the matches using the possibly lowered depth and stencil fields.
			return chooseConfig(egl, display, configs);
		}
		
		//--------------------------------------------------------------------------------------------------------
		//
		// chooseConfig
		//
		//--------------------------------------------------------------------------------------------------------
		
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
		{
			int   r, g, b, a;
			int   d, s;
			
			log.info("");
			log.info("----------------------------------------");
			log.info("Checking config:");
			
			// Returns the first config in EGL's order that passes both checks, or null if none
			// does.
			for(int configIdx = 0; configIdx < configs.length; configIdx++)
			{
				EGLConfig config = configs[configIdx];
				
				d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE,   0);
				s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
				
				log.info(String.format("We're looking for depth %d, stencil %d", mDepthSize, mStencilSize));
				log.info(String.format("This config has depth %d, stencil %d", d, s));
				
				// Depth and stencil must be at least the requested sizes, but each colour size
				// must match exactly; for example, a 5/6/5/0 request rejects an 8/8/8/8 config.
				if(d >= mDepthSize && s >= mStencilSize)
				{
					r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE,   0);
					g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE,  0);
					a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
					
					if(r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize)
					{
						log.print("SELECTED CONFIG:");
						printConfig(egl, display, config);
						return config;
					}
					else
						log.info("colors don't match.  Discarding.");
				}
				else
					log.info("Depth / Stencil aren't good enough");
			}
			
			log.error("no config found");
			
			return null;
		}
		
		//--------------------------------------------------------------------------------------------------------
		//
		// findConfigAttrib
		//
		//--------------------------------------------------------------------------------------------------------
		
		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
		{
			// An attribute that cannot be read yields defaultValue, which every caller here passes
			// as 0.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue))
			{
				return mValue[0];
			}
			
			return defaultValue;
		}
		
		//--------------------------------------------------------------------------------------------------------
		//
		// printConfigs
		//
		//--------------------------------------------------------------------------------------------------------
		
		@SuppressWarnings("unused")
		private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
		{
			// Prints every config with its index through printConfig.
			int numConfigs = configs.length;
			
			log.info(String.format("%d configurations", numConfigs));
			
			for(int i = 0; i < numConfigs; i++)
			{
				log.print("-----------------------------------------");
				log.print(String.format("Configuration %d:\n", i));
				printConfig(egl, display, configs[i]);
			}
		}
		
		//--------------------------------------------------------------------------------------------------------
		//
		// printConfig
		//
		//--------------------------------------------------------------------------------------------------------
		
		private void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			// attributes and names are parallel arrays that pair up by index.
			int[] attributes = {
				EGL10.EGL_BUFFER_SIZE,             EGL10.EGL_ALPHA_SIZE,      EGL10.EGL_BLUE_SIZE,
				EGL10.EGL_GREEN_SIZE,              EGL10.EGL_RED_SIZE,        EGL10.EGL_DEPTH_SIZE,
				EGL10.EGL_STENCIL_SIZE,            EGL_DEPTH_ENCODING_NV,     EGL10.EGL_CONFIG_CAVEAT,
				EGL10.EGL_CONFIG_ID,               EGL10.EGL_LEVEL,           EGL10.EGL_MAX_PBUFFER_HEIGHT,
				EGL10.EGL_MAX_PBUFFER_PIXELS,      EGL10.EGL_MAX_PBUFFER_WIDTH,  EGL10.EGL_NATIVE_RENDERABLE,
				EGL10.EGL_NATIVE_VISUAL_ID,        EGL10.EGL_NATIVE_VISUAL_TYPE,
				0x3030, // EGL_PRESERVED_RESOURCES
				EGL10.EGL_SAMPLES,                 EGL10.EGL_SAMPLE_BUFFERS,
				EGL10.EGL_SURFACE_TYPE,               EGL10.EGL_TRANSPARENT_TYPE,
				EGL10.EGL_TRANSPARENT_RED_VALUE,      EGL10.EGL_TRANSPARENT_GREEN_VALUE,
				EGL10.EGL_TRANSPARENT_BLUE_VALUE,     0x3039, // EGL_BIND_TO_TEXTURE_RGB
				0x303A, // EGL_BIND_TO_TEXTURE_RGBA
				0x303B, // EGL_MIN_SWAP_INTERVAL
				0x303C, // EGL_MAX_SWAP_INTERVAL
				EGL10.EGL_LUMINANCE_SIZE,
				EGL10.EGL_ALPHA_MASK_SIZE,            EGL10.EGL_COLOR_BUFFER_TYPE,
				EGL10.EGL_RENDERABLE_TYPE,            0x3042 // EGL_CONFORMANT
			};
			String[] names = {
				"EGL_BUFFER_SIZE",             "EGL_ALPHA_SIZE",             "EGL_BLUE_SIZE",
				"EGL_GREEN_SIZE",              "EGL_RED_SIZE",               "EGL_DEPTH_SIZE",
				"EGL_STENCIL_SIZE",            "EGL_DEPTH_ENCODING_NV",      "EGL_CONFIG_CAVEAT",
				"EGL_CONFIG_ID",               "EGL_LEVEL",                  "EGL_MAX_PBUFFER_HEIGHT",
				"EGL_MAX_PBUFFER_PIXELS",      "EGL_MAX_PBUFFER_WIDTH",      "EGL_NATIVE_RENDERABLE",
				"EGL_NATIVE_VISUAL_ID",        "EGL_NATIVE_VISUAL_TYPE",
				"EGL_PRESERVED_RESOURCES",
				"EGL_SAMPLES",                 "EGL_SAMPLE_BUFFERS",
				"EGL_SURFACE_TYPE",               "EGL_TRANSPARENT_TYPE",
				"EGL_TRANSPARENT_RED_VALUE",      "EGL_TRANSPARENT_GREEN_VALUE",
				"EGL_TRANSPARENT_BLUE_VALUE",     "EGL_BIND_TO_TEXTURE_RGB",
				"EGL_BIND_TO_TEXTURE_RGBA",       "EGL_MIN_SWAP_INTERVAL",
				"EGL_MAX_SWAP_INTERVAL",          "EGL_LUMINANCE_SIZE",
				"EGL_ALPHA_MASK_SIZE",            "EGL_COLOR_BUFFER_TYPE",
				"EGL_RENDERABLE_TYPE",            "EGL_CONFORMANT"
			};
	
			int numAttrs = attributes.length;
			// Only the first eight entries are read: buffer, alpha, blue, green, red, depth,
			// stencil and depth-encoding sizes.
			int numAttrsToDisplay = 8; // only the first few attributes are printed
			int[] value = new int[1];
			
			for (int i = 0; i < numAttrsToDisplay; i++) {
				int attribute = attributes[i];
				String name = names[i];
				
				if (egl.eglGetConfigAttrib(display, config, attribute, value))
				{
					log.print(String.format("  %s: %d\n", name, value[0]));
				}
				else
				{
					// Clear the error so we don't get a false positive next time eglGetConfigAttrib
					// is called.
					while (egl.eglGetError() != EGL10.EGL_SUCCESS)
					{
						// clear all errors
					}
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// setTouchSupression
	//
	//--------------------------------------------------------------------------------------------------------
	
	public void setTouchSupression(int numberFPS)
	{
		// Turns frames per second into milliseconds with integer division: 60 gives 1000/60 = 16
		// ms, and 0 turns the sleep off.
		if(0 == numberFPS)
			mTouchSupressMS = 0;
		else
			mTouchSupressMS = 1000/numberFPS;
		
		log.print("GameGLSurfaceView:: setTouchSupression(): setting touch delay to " + mTouchSupressMS + "ms\n");
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// setTouchDetectorThreshold
	//
	//--------------------------------------------------------------------------------------------------------
	
	public void setTouchDetectorThreshold(final float intervalMS)
	{
		// The threshold is applied later, on the render thread.
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.setTouchDetectorThreshold(intervalMS);
			}});
	}
	
	//-------------------------------------------------------------------------
	//
	// enableSlowdownMode
	//
	//-------------------------------------------------------------------------
	
	public void enableSlowdownMode()
	{
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.enableSlowdownMode(); }});
	}
	
	//-------------------------------------------------------------------------
	//
	// onDestroy
	//
	// called from activity main thread
	//
	//-------------------------------------------------------------------------
	
	public void onDestroy()
	{
		log.info("GameGLSurfaceView::onDestroy()");
		
		// The controller is released on the UI thread before the renderer is shut down.
		if(mPowerAController != null)
		{
			mPowerAController.exit();
			mPowerAController = null;
		}
		
		// tell the render thread to exit
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.onDestroy();
				mRenderer = null;
				}});
		
		// wait for the render thread to exit
		while(mRenderer != null)
		{
			log.info("Waiting for render thread to shutdown");
			
			try {
				Thread.sleep(0);
			} catch (Exception e) {}
		}
	}
	
	//-------------------------------------------------------------------------
	//
	// onPause: called from UI thread
	//
	//-------------------------------------------------------------------------
	
	@Override
	public void onPause()
	{
		// The renderer pause is queued before super.onPause pauses the GL thread.
		queueEvent(new Runnable() {
			public void run() {
				log.info("GameGLSurfaceView.onPause(): (thread), calling mRenderer.pause()");
				mRenderer.pause(); }});
		
		super.onPause();
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// onResume: called from UI thread
	//
	//--------------------------------------------------------------------------------------------------------
	
	@Override
	public void onResume()
	{
		// The GL thread is resumed first, then the renderer resume is queued, then the controller
		// is resumed.
		super.onResume();
		
		queueEvent(new Runnable() {
			public void run() {
				log.info("GameGLSurfaceView.onResume(): (thread), calling mRenderer.resume()");
				mRenderer.resume(); }});
		
		if(mPowerAController != null)
			mPowerAController.onResume();
	}
	
	public void pauseGame()
	{
		log.info("GameGLSurfaceView::pauseGame()");
		
		// The controller is paused here and not in onPause; onResume resumes it.
		if(mPowerAController != null)
			mPowerAController.onPause();
		
		queueEvent(new Runnable() {
			public void run() {
				log.info("GameGLSurfaceView.pauseGame: (thread), calling mRenderer.pauseGame()");
				mRenderer.pauseGame(); }});
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// backButton: called from UI thread
	//
	//--------------------------------------------------------------------------------------------------------
	
	public void backButton()
	{
		log.info("GameGLSurfaceView.backButton()");
		
		queueEvent(new Runnable() {
			public void run() {
				log.info("GameGLSurfaceView.backButton: (thread), calling mRenderer.backButton()");
				mRenderer.backButton(); }});
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// onTouchEvent
	//
	//--------------------------------------------------------------------------------------------------------
	
	static int s_touchEventIdx = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// With no renderer the event is not consumed.
		if(null == mRenderer)
		{
			log.warning("mRenderer was not set yet\n");
			return false;
		}
		
		// The static counter is shared by every instance and goes up once per event, so every task
		// queued for one event carries the same index.
		final int touchEventIdx = s_touchEventIdx;
		s_touchEventIdx++;
	
		int   action = ev.getAction();
	
		// ACTION_MASK strips the pointer index bits so that multi-touch actions match their base
		// case.
		switch(action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				final float x    = ev.getX();
				final float y    = ev.getY();
				// DOWN and UP always report pointer index 0, the primary pointer.
				final int   ptrId= ev.getPointerId(0);
				
				mScreenTouched  = true;
				
				queueEvent(new Runnable() {
					public void run() {
						input.touchBegin(touchEventIdx, ptrId, x, y); }});
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				final float x    = ev.getX();
				final float y    = ev.getY();
				final int   ptrId= ev.getPointerId(0);
				
				mScreenTouched  = false;
				
				queueEvent(new Runnable() {
					public void run() {
						input.touchEnd(touchEventIdx, ptrId, x, y); }});
			}
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN:
				{
					// The pointer index comes from the upper action bits; for example, action
					// 0x0105 gives index (0x0105 & 0xff00) >> 8 = 1, and masked action 5 is
					// ACTION_POINTER_DOWN.
					final int actionIdx  = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int ptrId      = ev.getPointerId(actionIdx);
					final float x        = ev.getX(actionIdx);
					final float y        = ev.getY(actionIdx);
					
					queueEvent(new Runnable() {
						public void run() {
							input.touchBegin(touchEventIdx, ptrId, x, y); }});
				}
				break;
			
			case MotionEvent.ACTION_POINTER_UP:
				{
					final int actionIdx  = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int ptrId      = ev.getPointerId(actionIdx);
					final float x        = ev.getX(actionIdx);
					final float y        = ev.getY(actionIdx);
					
					queueEvent(new Runnable() {
						public void run() {
							input.touchEnd(touchEventIdx, ptrId, x, y); }});
				}
				break;
	
			// One MOVE event can carry several pointers, so a touchMove is queued for each active
			// pointer.
			case MotionEvent.ACTION_MOVE:
				{
					int cnt = ev.getPointerCount();
					
					for(int ptrIdx = 0; ptrIdx < cnt; ptrIdx++)
					{
						final int   ptrId     = ev.getPointerId(ptrIdx);
						final float x         = ev.getX(ptrIdx);
						final float y         = ev.getY(ptrIdx);
	
						queueEvent(new Runnable() {
							public void run() {
								input.touchMove(touchEventIdx, ptrId, x, y); }});
					}
				}
				break;
				
			// Other actions, ACTION_CANCEL among them, are only logged.
			default:
				log.info("unknown action " + touchEventIdx);
				break;
		}
		
		mNumTouchEvents++;
		
		long nowTime = System.nanoTime();
		long diffTime = nowTime-mLastTouchReportTime;
		
		// Once more than two seconds have passed, the count and the window start are reset.
		if(diffTime > 2000000000L)
		{
			float secs = (float)(diffTime / 1.0E9);
			float rate = (float)mNumTouchEvents/secs;
			
			mNumTouchEvents      = 0;
			mLastTouchReportTime = nowTime;
		}
	
		try {
			// Blocks the UI thread for mTouchSupressMS so touch events are consumed no faster than
			// that rate; with 0 it returns at once.
			SystemClock.sleep(mTouchSupressMS);
		} catch (Exception e) {}
		
		return true;
	}
	
	//-------------------------------------------------------------------------
	//
	// isTouched
	//
	//-------------------------------------------------------------------------
	
	public boolean isTouched()
	{
		return mScreenTouched;
	}
	
	//-------------------------------------------------------------------------
	//
	// onKeyDown
	//
	//-------------------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event)
	{
		// With no renderer the key is not consumed.
		if(null == mRenderer)
		{
			log.warning("GameGLSurfaceView.onKeyDown(): mRenderer is null");
			return false;
		}
		
		// volume keys are left to the system
		if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_MUTE == keyCode)
			return false;
		
		queueEvent(new Runnable() {
			public void run() {
				log.print("GameGLSurfaceView.onKeyDown(): (thread) key (" + keyCode + "). Calling renderer.\n");
				mRenderer.onKeyDown(keyCode); }});
		
		// Every other key is consumed and handled on the render thread.
		return true;
	}
	
	//-------------------------------------------------------------------------
	//
	// onKeyUp
	//
	//-------------------------------------------------------------------------
	
	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event)
	{
		if(null == mRenderer)
		{
			log.warning("GameGLSurfaceView.onKeyUp(): mRenderer is null");
			return false;
		}
		
		// volume keys are left to the system
		if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_MUTE == keyCode)
			return false;
		
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.onKeyUp(keyCode); }});
		
		return true;
	}
	
	//--------------------------------------------------------------------------------------------------------
	//
	// PowerA controller
	//
	//--------------------------------------------------------------------------------------------------------
	
	class PowerAListener implements ControllerListener
	{
		@Override
		public void onKeyEvent(com.bda.controller.KeyEvent event)
		{
			final int powerACode = event.getKeyCode();
			final int powerAAction = event.getAction();
			final int controllerCode;
			
			// map the PowerA key codes to the game's controller button ids
			switch(powerACode)
			{
				case KeyEvent.KEYCODE_BUTTON_A:
					controllerCode = input.CONTROLLER_BUTTON_A;
					break;
				case KeyEvent.KEYCODE_BUTTON_B:
					controllerCode = input.CONTROLLER_BUTTON_B;
					break;
				case KeyEvent.KEYCODE_BUTTON_X:
					controllerCode = input.CONTROLLER_BUTTON_X;
					break;
				case KeyEvent.KEYCODE_BUTTON_Y:
					controllerCode = input.CONTROLLER_BUTTON_Y;
					break;
				case KeyEvent.KEYCODE_BUTTON_L1:
					controllerCode = input.CONTROLLER_BUTTON_L1;
					break;
				case KeyEvent.KEYCODE_BUTTON_R1:
					controllerCode = input.CONTROLLER_BUTTON_R1;
					break;
				case KeyEvent.KEYCODE_BUTTON_L2:
					controllerCode = input.CONTROLLER_BUTTON_L2;
					break;
				case KeyEvent.KEYCODE_BUTTON_R2:
					controllerCode = input.CONTROLLER_BUTTON_R2;
					break;
				case KeyEvent.KEYCODE_BUTTON_SELECT:
					controllerCode = input.CONTROLLER_BUTTON_SELECT;
					break;
				case KeyEvent.KEYCODE_BUTTON_START:
					controllerCode = input.CONTROLLER_BUTTON_START;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					controllerCode = input.CONTROLLER_DPAD_UP;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					controllerCode = input.CONTROLLER_DPAD_DOWN;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					controllerCode = input.CONTROLLER_DPAD_LEFT;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					controllerCode = input.CONTROLLER_DPAD_RIGHT;
					break;
				default:
					controllerCode = input.CONTROLLER_BUTTON_INVALID;
					log.warning("Unrecognised PowerA key code: " + powerACode);
			}
	
			queueEvent(new Runnable() {
				public void run() {
					// Actions other than down and up are only logged, on the render thread.
					if(powerAAction == KeyEvent.ACTION_DOWN)
						input.onControllerButtonDown(controllerCode);
					else if(KeyEvent.ACTION_UP == powerAAction)
						input.onControllerButtonUp(controllerCode);
					else
						log.warning("PowerAListener.onKeyEvent: (thread) unrecognised ACTION code: " + powerAAction);
				}});
		}
	
		@Override
		public void onMotionEvent(com.bda.controller.MotionEvent event)
		{
			// Left stick is AXIS_X/AXIS_Y and right stick is AXIS_Z/AXIS_RZ; all four values go in
			// one call.
			final float lx = event.getAxisValue(MotionEvent.AXIS_X);
			final float ly = event.getAxisValue(MotionEvent.AXIS_Y);
			final float rx = event.getAxisValue(MotionEvent.AXIS_Z);
			final float ry = event.getAxisValue(MotionEvent.AXIS_RZ);
			
			queueEvent(new Runnable() {
				public void run() {
					input.onControllerAnalogueSticks(lx, ly, rx, ry);
				}});
		}
	
		@Override
		public void onStateEvent(StateEvent event)
		{
			// Only state 1 is handled; every other state is ignored.
			switch(event.getState())
			{
				case 1:
				{
					int connection = input.CONTROLLER_STATE_DISCONNECTED;
					
					switch(event.getAction())
					{
						// Action 1 reports CONNECTED_PRO when getState(4) returns 1 and CONNECTED
						// otherwise; any other action reports DISCONNECTED.
						case 1: {
							// The controller state is queried on the listener's thread, before
							// anything is queued.
							int controllerType = mPowerAController.getState(4);
							
							if(1 == controllerType)
								connection = input.CONTROLLER_STATE_CONNECTED_PRO;
							else
								connection = input.CONTROLLER_STATE_CONNECTED;
							break;
						}
						
						default:
							connection = input.CONTROLLER_STATE_DISCONNECTED;
							break;
					}
					
					// Copied into a final local so the Runnable can capture it.
					final int _connection = connection;
					
					queueEvent(new Runnable() {
						public void run() {
							input.onControllerState(_connection);
						}});
					break;
				}
			}
		}
	}
	
	/**
	 * Set in init and set back to null in onDestroy; onResume and pauseGame check for null before
	 * using it.
	 */
	Controller mPowerAController = null;
}
