/*
 * Gives native code access to the app's files and settings. init records the activity and its
 * private files directory, reads an optional datadir value from this activity's manifest
 * meta-data, and hands both paths to native. The private do-methods, which rely on the state init
 * sets, read an asset into memory and push it to native through loadFile, or copy an asset into
 * the files directory. They also move string values in and out of the activity's private
 * SharedPreferences, returning them through loadPrefs. shutdown tells native first and then clears
 * the activity, leaving s_storageDir set.
 */
package com.welnevex.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class fileloading {
	/* verbose logging, currently disabled */
	static void _log( String str ) {
	}
    /**
     * datadirOverride is "" when the manifest has no com.welnevex.datadir meta-data; it is never
     * null.
     */
    private static native void nativeInit(String filesDir, String datadirOverride);
    private static native void nativeShutdown();

    /* hands the contents of a loaded asset file to native */
    private static native void loadFile(String filename, byte[] data, int length);

    private static native void loadPrefs(String filename, String prefs);

	private static Activity s_activity = null;
	/**
	 * Absolute path of the activity's private files directory; doDumpFile writes its copies here.
	 */
	private static String   s_storageDir = null;
	
	public static void init(Activity _activity) {

		s_activity = _activity;

		s_storageDir = _activity.getFilesDir().getAbsolutePath();

        /* lookup datadir in manifest. */
        String dataDir = "";
        try {
            // The activity is found through the component of its launching intent, so the
            // meta-data comes from this activity's manifest entry.
            ComponentName compName = _activity.getIntent().getComponent();
            ActivityInfo ai = _activity.getPackageManager().getActivityInfo(compName,
                PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                String d = ai.metaData.getString("com.welnevex.datadir");
                if (d != null) {
                    dataDir = d;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged; init goes on and passes the empty datadir.
            log.error("Failed to get activity info");
        }

        log.print("com.welnevex.datadir: " + dataDir);
        log.print("app storage dir      : " + s_storageDir);
		nativeInit(s_storageDir, dataDir);
	}

	public static void shutdown() {
		nativeShutdown();
		s_activity = null;
	}
	
	private static void checkInit() {
		// Only logs; it does not stop the calling method.
		if (null == s_activity) {
			log.error("fileloading not initialized");
		}
	}

    /* reads an asset file and passes its contents to native */
    private static boolean doLoadFile(String filename) {
    	checkInit();
    	_log("doLoadFile: Attempting to load asset file '" + filename + "'");

    	try {
        	Resources res = s_activity.getResources();
    		AssetManager am = res.getAssets();
    		InputStream inStream = am.open(filename);
    		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

    		// Reads in chunks of up to 4096 bytes until read returns -1, and fileSize adds up what
    		// arrived. For example, reads of 4096, 4096 and 1808 bytes give a 10000-byte asset.
    		byte[]	tmp = new byte[4096];
    		int		fileSize = 0;
    		while (true) {
        			int got = inStream.read(tmp);
        			if (-1 == got) {
        				break;
        			}
        			fileSize += got;
        			outStream.write(tmp, 0, got);
        		}
    		inStream.close();
    		// fileSize counts exactly the bytes written to outStream, so the length passed equals
    		// the array's length.
    		loadFile(filename, outStream.toByteArray(), fileSize);
    		outStream.close();
    		return true;
    	} catch (IOException e) {
    		// Failed... well too bad
    	}
    	// Reached when the asset cannot be opened or read; native then receives nothing for this
    	// file.
    	return false;
    }

    /* copy an asset file to local storage */
	private static boolean doDumpFile(String _filename) {
		checkInit();
		_log("doDumpFile: Attempting to dump file '" + _filename + "'");
		InputStream inStream = null;
		FileOutputStream outStream = null;
    	try {
        	Resources res = s_activity.getResources();
    		AssetManager am = res.getAssets();
    		inStream = am.open(_filename);

    		// The name is taken as a path relative to the storage directory; FileOutputStream
    		// replaces any existing file and needs its parent directories to exist already.
    		File outfile = new File(s_storageDir, _filename);
    		_log("doDumpFile: Opened, dest is: " + outfile.getAbsolutePath());
    		outStream = new FileOutputStream(outfile);

    		byte[]	tmp = new byte[4096];
    		int		fileSize = 0;
    		while (true) {
        			int got = inStream.read(tmp);
        			if (-1 == got) {
        				break;
        			}
        			fileSize += got;
        			outStream.write(tmp, 0, got);
        		}

    		outStream.close();
    		inStream.close();
    		_log("doDumpFile: file has been written (" + fileSize + " bytes)");
    	} catch (IOException e) {
    		// failed... well too bad
    		log.warning("doDumpFile: failed: " + _filename + ": " + e.toString());
    		// Closes whichever streams were opened before the failure; errors while closing are
    		// ignored, so the method still returns false.
    		try {
    			if (null != inStream) inStream.close();
    			if (null != outStream) outStream.close();
    		} catch (IOException closeError) {}
    		return false;
    	}

    	log.print("doDumpFile: succeeded: " + _filename);
    	return true;
    }
	
	/**
	 * Treats _filename as a key in the activity's own preferences, not as a file. On a hit, the
	 * stored string goes to native through loadPrefs and true is returned; on a miss, native gets
	 * nothing and false is returned.
	 */
	private static boolean doGetPreferencesString(String _filename) {
	    boolean found = false;
    	checkInit();
    	log.info("doGetPreferencesString: request for prefs '" + _filename + "'\n");
		SharedPreferences prefs = s_activity.getPreferences(Activity.MODE_PRIVATE);
    	if (prefs.contains(_filename)) {
    		log.info("doGetPreferencesString: found\n");
    		String prefsString = prefs.getString(_filename, "");
    		log.info("doGetPreferencesString: sending to native\n");
    		loadPrefs(_filename, prefsString);
    		log.info("doGetPreferencesString: done\n");
    		found = true;
    	} else {
    		log.info("doGetPreferencesString: NOT found\n");
    	}
    	return found;
	}
	
	/**
	 * Stores prefString under _filename, replacing any earlier value. commit writes synchronously,
	 * but its result is ignored, so this always returns true.
	 */
	private static boolean doSetPreferencesString(String _filename, String prefString) {
		checkInit();
		log.info("doGetPreferencesString: Setting prefs '" + _filename + "'\n");
		log.info("doGetPreferencesString: Prefs value '" + prefString + "'\n");
		
		SharedPreferences prefs = s_activity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit(); 
		edit.putString(_filename, prefString);
		edit.commit();
		return true;
	}
}
