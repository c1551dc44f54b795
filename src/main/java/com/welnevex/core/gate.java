package com.welnevex.core;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.Policy;
import com.android.vending.licensing.ServerManagedPolicy;

public class gate {
	
	static Context sContext = null;
	/**
	 * Every init resets this to false; only setLicensed makes it true.
	 */
	static boolean sLicensed = false;
	
	public static Policy init(Context ctx, byte[] salt) {
		sContext = ctx;
		sLicensed = false;
		nativeInit();

		ServerManagedPolicy smp = new ServerManagedPolicy();

		nx76B714573BF14649A63CA3F8812C9A80();
		if (smp.allowAccess()) {
			problemDetected();
			ServerManagedPolicy.getCockPolicy();
		}
		
		String packageName = ctx.getPackageName();
		log.print("packageName: " + packageName + "\n");
		
		String deviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		log.print("deviceID: " + deviceID + "\n");
				
		AESObfuscator obfs = new AESObfuscator(salt, packageName, deviceID);
		smp.Initialize(ctx, obfs);
		
		nx76B714573BF14649A63CA3F9812C9A81();
		nx76B714573BF14649A63CA3F9812C9A80();
	
		nx76B714573DF14649A63CA3F9812C9A80();
		nx76B714573BE14649A63CA3F9812C9A80();
		nx649A63DA3F8722C9A8076B714573BF14();
		nx76B714573BF14649A63CA3F8822C9A80();
		
		return smp;
	}
	
	public static void problemDetected() {
		log.print("TAMPERED WITH!!!");
		// sContext must be a therunactivity; the dialog is shown later, when the handler runs the
		// posted runnable.
		therunactivity theActivity = therunactivity.class.cast(sContext);
		theActivity.getHandler().post(new Runnable() {

			@Override
			public void run() {
				therunactivity.class.cast(sContext).showDialog(4);
			}
		});
	}
	

	public static void setLicensed() {
		sLicensed = true;
	}
	
	public static boolean isLicensed() {
		return sLicensed;
	}
	
	static native void nativeInit();
	public static native boolean nativeLicenseEnabled();
	public static native String nativeGetAppstore();

	public static native void nx76B714573BF14649A63CA3F9812C9A80();
	public static native void nx76B714573BF24649A63CA3F9812C9A80();
	public static native void nx76B714573BF14649A64CA3F9812C9A80();
	public static native void nx76B714573BF14649A63CA3F8812C9A80();
	public static native void nx76B714573BF14649A63CA3F9812C9A81();
	public static native void nx76B714573BE14649A63CA3F9812C9A80();
	public static native void nx649A63DA3F8722C9A8076B714573BF14();
	public static native void nx649A63DA3F8822C9A8076B714573BF14();
	public static native void nx76B714573DF14649A63CA3F9812C9A80();
	public static native void nx76B714573BF14649A63CA3F8822C9A80();
	
}
