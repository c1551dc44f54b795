/*
 * Fans game analytics events and activity lifecycle calls out to up to three SDKs (Flurry,
 * Apsalar, Localytics) and mirrors initialize and shutdown to the native side. initialize must run
 * first, because it stores the activity that the provider setters pass to each SDK. Each provider
 * then sits in a fixed slot of s_providers, and loops that skip empty slots reach it. Lifecycle
 * calls and doEvent do nothing while s_activity is null, which holds before initialize and after
 * shutdown. doEvent decodes a JSON string once and hands each provider both the JSONObject and a
 * flat string map, so each SDK gets the form it accepts.
 */
package com.welnevex.online;

import android.app.Activity;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;
import com.localytics.android.LocalyticsSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class analytics
{
  static void _log( String msg )
  {
    Log.i( "oyk-analytics", msg );
  }

  static void _error( String msg )
  {
    Log.e( "oyk-analytics", "!! " + msg );
  }

  //////////////////////////////////////////////////////////////////////////////
  // API. Dispatch to Java and native side.
  //////////////////////////////////////////////////////////////////////////////

  public static boolean initialize( Activity activity )
  {
    _log( "initialize:" );
    // Must come before the initializeX calls, which read s_activity when building providers; a
    // provider built earlier gets a null activity.
    s_activity = activity;
    return nativeInitialize();
  }

  public static void shutdown()
  {
    // Native shutdown runs first, then each provider is shut down and its slot cleared. Clearing
    // s_activity last makes every later lifecycle call log an error and makes doEvent return
    // false.
    nativeShutdown();
    for( int ii=0; ii<NUM_PROVIDERS; ++ii )
    {
      if ( s_providers[ii] != null )
      {
        s_providers[ii].shutdown();
        s_providers[ii] = null;
      }
    }
    s_activity = null;
  }

  /**
   * Each setter fills its fixed slot and always returns true. Flurry's session only begins at the
   * next onStart, while the Apsalar and Localytics constructors start their sessions at once.
   */
  public static boolean initializeFlurry( String apiKey )
  {
    s_providers[FLURRY] = new FlurryProvider( s_activity, apiKey );
    return true;
  }

  public static boolean initializeApsala( String apiKey, String secret )
  {
    s_providers[APSALAR] = new ApsalarProvider( s_activity, apiKey, secret );
    return true;
  }

  public static boolean initializeLocalytics( String appKey )
  {
    s_providers[LOCALYTICS] = new LocalyticsProvider( s_activity, appKey );
    return true;
  }

  public static void onStart()
  {
    // The four lifecycle forwarders share this shape: an uninitialized class logs and does
    // nothing, otherwise each non-null slot is called in index order.
    if ( s_activity == null ) {
      _error( "onStart: not initialized" );
    } else {
      for( int ii=0; ii<NUM_PROVIDERS; ++ii ) {
        if ( s_providers[ii] != null ) {
          s_providers[ii].onStart();
        }
      }
    }
  } // onStart

  public static void onStop()
  {
    if ( s_activity == null ) {
      _error( "onStop: not initialized" );
    } else {
      for( int ii=0; ii<NUM_PROVIDERS; ++ii ) {
        if ( s_providers[ii] != null ) {
          s_providers[ii].onStop();
        }
      }
    }
  } // onStop

  public static void onPause()
  {
    if ( s_activity == null ) {
      _error( "onPause: not initialized" );
    } else {
      for( int ii=0; ii<NUM_PROVIDERS; ++ii ) {
        if ( s_providers[ii] != null ) {
          s_providers[ii].onPause();
        }
      }
    }
  } // onPause

  public static void onResume()
  {
    if ( s_activity == null ) {
      _error( "onResume: not initialized" );
    } else {
      for( int ii=0; ii<NUM_PROVIDERS; ++ii ) {
        if ( s_providers[ii] != null ) {
          s_providers[ii].onResume();
        }
      }
    }
  } // onResume


  public static boolean doEvent( String name_, String paramsJSON )
  {
    // Returns false only when not initialized; true means the event was handed to the present
    // providers, not that any SDK accepted it.
    if ( s_activity == null ) {
      return false;
    }

    _log( "doEvent: name: " + name_ );
    _log( "doEvent: params: " + paramsJSON );

    // decode the json
    JSONObject params = null;
    // Malformed JSON is logged and leaves params null, so the event is still sent, just without
    // parameters; a null paramsJSON does the same without logging.
    if ( paramsJSON != null ) {
      try {
        params = new JSONObject( paramsJSON );
      } catch ( JSONException ex ) {
        _error( "failed to convert json params: " + paramsJSON );
        _error( "because: " + ex );
      }
    }

    // extract k/v pairs from the params
    Map<String,String> paramsMap = null;
    if ( params != null ) {
      // Every value is flattened with toString, so '{"level":3,"mode":"hard"}' gives level->"3"
      // and mode->"hard", and a nested object becomes its JSON text.
      paramsMap = new HashMap<String,String>();
      Iterator<String> keys = params.keys();
      while( keys.hasNext() ) {
        String key = keys.next();
        try {
          String value = params.get( key ).toString();
          paramsMap.put( key, value );
        } catch ( JSONException ex ) {
          _error( "event: failed to decode value for key '" + key + "'" );
        }
      }
    }

    // now we can dispatch the event
    for( int ii=0; ii<NUM_PROVIDERS; ++ii )
    {
      if ( s_providers[ii] != null ) {
        // Apsalar reads the JSONObject while Flurry and Localytics read the map; both are null
        // together when there were no usable params.
        s_providers[ii].event( name_, params, paramsMap );
      }
    }
    return true;
  } // doEvent


  //////////////////////////////////////////////////////////////////////////////
  // Native dispatch.
  //////////////////////////////////////////////////////////////////////////////

  public static native boolean nativeInitialize();
  public static native void nativeShutdown();


  //////////////////////////////////////////////////////////////////////////////
  // A provider class for each backend we support.
  //////////////////////////////////////////////////////////////////////////////

  static abstract class Provider
  {
    // the following will be called for their respective events.
    public abstract void event( String name, JSONObject params, Map<String,String> paramsMap );
    public abstract void shutdown();

    // these default impls do nothing
    public void onStart () {};
    public void onStop() {};
    public void onPause() {};
    public void onResume() {};
  } // Provider


  static class FlurryProvider extends Provider
  {
    Activity mActivity = null;
    String mApiKey = null;
    /**
     * Tracks whether a Flurry session is open, so starts and stops must alternate; a repeated
     * start or stop only logs an error.
     */
    boolean mStarted = false;

    public FlurryProvider( Activity activity, String apiKey )
    {
      mActivity = activity;
      mApiKey = apiKey;
    }

    public void event( String name, JSONObject params, Map<String,String> paramsMap )
    {
      // Events before onStart, or after onStop, are dropped with an error rather than sent outside
      // a session.
      if ( !mStarted ) {
        _error( "FlurryProvider: event: not started" );
      } else if ( paramsMap == null ) {
        FlurryAgent.logEvent( name ); // tag event
      } else {
        FlurryAgent.logEvent( name, paramsMap ); // tag event with params
      }
    }

    public void shutdown()
    {
      // Ends an open session first, because once mActivity is cleared, onStop can no longer reach
      // FlurryAgent.
      if ( mStarted ) {
        onStop();
      }
      mApiKey = null;
      mActivity = null;
    }

    public void onStart()
    {
      if ( mActivity == null ) {
        _error( "FlurryProvider: onStart called with null data" );
      } else if ( mStarted ) {
        _error( "FlurryProvider: already started" );
      } else {
        FlurryAgent.onStartSession( mActivity, mApiKey );
        mStarted = true;
      }
    }

    public void onStop()
    {
      if ( mActivity == null ) {
        _error( "FlurryProvider: onStop called with null data" );
      } else if ( !mStarted ) {
        _error( "FlurryProvider: not started yet" );
      } else {
        FlurryAgent.onEndSession( mActivity );
        mStarted = false;
      }
    }

  } // FlurryProvider


  static class ApsalarProvider extends Provider
  {
    public ApsalarProvider( Activity activity, String apiKey, String secret )
    {
      // The session starts as soon as the provider is built and is never ended here, so shutdown
      // has nothing to do.
      Apsalar.startSession( activity, apiKey, secret );
    }
    public void event( String name, JSONObject params, Map<String,String> paramsMap )
    {
      if ( params == null ) {
        Apsalar.event( name );
      } else {
        Apsalar.eventJSON( name, params );
      }
    }
    public void shutdown()
    {
      // nothing
    }
  } // ApsalarProvider


  static class LocalyticsProvider extends Provider
  {
    LocalyticsSession mSession = null;
    public LocalyticsProvider( Activity activity, String appKey )
    {
      // Opening and uploading here makes the session live from construction, before any onResume.
      mSession = new LocalyticsSession( activity, appKey );
      mSession.open();
      mSession.upload();
    }
    public void event( String name, JSONObject params, Map<String,String> paramsMap )
    {
      if ( paramsMap == null ) {
        mSession.tagEvent( name );
      } else {
        mSession.tagEvent( name, paramsMap );
      }
    }
    public void shutdown()
    {
    }

    /**
     * Pausing closes the session and uploads what it gathered; onResume reopens the same session
     * object, so pause and resume must pair up.
     */
    public void onPause()
    {
      mSession.close();
      mSession.upload();
    }

    public void onResume()
    {
      mSession.open();
    }
  } // LocalyticsProvider


  //////////////////////////////////////////////////////////////////////////////
  // Members.
  //////////////////////////////////////////////////////////////////////////////

  static final int FLURRY = 0;
  static final int APSALAR = 1;
  static final int LOCALYTICS = 2;
  static final int NUM_PROVIDERS = 3;

  static Activity s_activity = null;
  /**
   * Slots are indexed by FLURRY, APSALAR and LOCALYTICS and sized to NUM_PROVIDERS; an unset slot
   * stays null and every loop skips it.
   */
  static Provider[] s_providers = new Provider[]{ null, null, null };

} // analytics
