package com.welnevex.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import com.welnevex.fractalcombat.thefractalactivity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Test side: launches the activity under Robolectric and plays the GL thread's part, which
 * Robolectric never does (it makes no surface): the renderer's calls, run on the GL thread through
 * the view's queueEvent, with a GL10 that does nothing.
 */
public class game {

	static {
		System.loadLibrary("thefractal");
	}

	/** Makes the engine stand-in name this store (it names "google" until told). */
	public static native void setAppstore(String store);

	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
		new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/**
	 * On a device with the user's brightness settings (automatic, level 120): creates, starts and
	 * resumes the activity; then the surface (800x480) and one frame.
	 */
	public static ActivityController<thefractalactivity> launch() {
		ShadowLog.clear();
		ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE,
			Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 120);
		ActivityController<thefractalactivity> controller =
			Robolectric.buildActivity(thefractalactivity.class).create().start().resume();
		therunactivity activity = controller.get();
		onGl(activity, () -> {
			activity.mGLView.mRenderer.onSurfaceCreated(GL, null);
			activity.mGLView.mRenderer.onSurfaceChanged(GL, 800, 480);
		});
		frame(activity);
		return controller;
	}

	/** Runs r on the GL thread after all queued before it, waits for it, then runs the main looper. */
	public static void onGl(therunactivity activity, Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<Throwable> failure = new AtomicReference<>();
		activity.mGLView.queueEvent(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				failure.set(t);
			}
			done.countDown();
		});
		try {
			assertTrue("GL thread timed out", done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void frame(therunactivity activity) {
		onGl(activity, () -> activity.mGLView.mRenderer.onDrawFrame(GL));
	}

	/** Calls a static method as the engine does, private ones too. */
	public static Object call(Class<?> c, String name, Object... args) throws Exception {
		for (Method method : c.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** What reached the engine stand-in, one call a line. */
	public static String engine() {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("thefractal")) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}
}
