/*
 * Bridges OpenKit login and cloud key/value storage to native game code. initialize records the
 * activity and the request code for the login screen, and every other call checks s_activity
 * first, so nothing works before initialize or after shutdown. store and get return at once and
 * report later through native callbacks, passing back the caller's ctx and key so native code can
 * match each result to its request. store's callback calls native on whatever thread OpenKit uses,
 * whereas get's result is posted to the renderer thread first.
 */
package com.welnevex.online;

import android.content.Intent;
import android.util.Log;

import com.welnevex.core.therunactivity;

import io.openkit.OKLoginActivity;
import io.openkit.OpenKit;
import io.openkit.okcloud.OKCloud;
import io.openkit.okcloud.OKCloudException;
import io.openkit.okcloud.OKCloudHandler;

public class openkit
{
  static void _log( String msg )
  {
    Log.i( "oyk-online", msg );
  }



  //////////////////////////////////////////////////////////////////////////////
  // API.
  //////////////////////////////////////////////////////////////////////////////

  public static boolean initialize ( therunactivity activity, String openkitCode,
                                     int loginActivityResultCode )
  {
    _log( "initialize: appCode: " + openkitCode );
    s_activity = activity;
    // Kept so handleActivityResult can claim the login screen's result; shutdown leaves it set,
    // but the s_activity check there stops later matches.
    s_loginActivityResultCode = loginActivityResultCode;
    OpenKit.initialize( activity, openkitCode );
    return nativeInitialize();
  }

  public static void shutdown ()
  {
    // no leaks allowed
    s_activity = null;
  }

  public static boolean isLoggedIn()
  {
    boolean ret = false;
    if ( s_activity == null ) {
      _log( "isLoggedIn: !! java-side not initialized" );
    } else {
      ret = (OpenKit.getCurrentUser() != null);
    }
    return ret;
  }

  public static void login()
  {
    if ( s_activity == null ) {
      _log( "login: !! java-side not initialized" );
    } else {
      // The login activity is started from the UI thread, and s_activity is checked again inside
      // because shutdown may clear it before the runnable runs.
      s_activity.runOnUiThread( new Runnable() {
        public void run() {
          if ( s_activity == null ) {
            _log( "login: !! java-side not initialized" );
            return;
          }
          Intent intent = new Intent( s_activity, OKLoginActivity.class );
          s_activity.startActivityForResult( intent, s_loginActivityResultCode );
        }
      } );
    }
  } // login


  // called from therunactivity
  public static boolean handleActivityResult( int requestCode, int resultCode, Intent data )
  {
    boolean ret = false;
    // Returning true tells the caller the result is consumed; the intent and result code are
    // ignored, so a completed login and a cancelled one look the same here.
    if ( s_activity != null && s_loginActivityResultCode == requestCode ) {
      // NOTE: there is absolutely no documentation on what the intent data
      // or result code result is here
      _log( "handleActivityResult: got result from login activity" );
      ret = true;
    }
    return ret;
  } // handleActivityResult



  // save the given <k,v> pair to the cloud
  public static boolean store( final String key, String value, final long ctx )
  {
    boolean ret = false;
    if ( s_activity == null ) {
      _log( "store: !! java-side not initialized" );
    } else {
      // true only means the request was sent; the outcome arrives later through
      // nativeOnStoreSuccess or nativeOnStoreFailure with the same ctx and key.
      ret = true;
      _log( "store: (ctx: " + ctx + ") k: " + key + ", v: " + value );
      // the callback calls into native directly, on whatever thread it runs on
      OKCloud.set( value, key, new OKCloudHandler() {
        public void complete( Object value, OKCloudException error ) {
          if ( error == null ) {
            _log( "store: success" );
            nativeOnStoreSuccess( ctx, key );
          } else {
            _log( "store: !! failure: " + error.getMessage() );
            nativeOnStoreFailure( ctx, key );
          }
        }
      });
    }
    return ret;
  } // store



  // retrieve the given value from cloud
  public static boolean get( final String key, final long ctx )
  {
    boolean ret = false;
    if ( s_activity == null ) {
      _log( "get: !! java-side not initialized" );
    } else {
      ret = true;
      _log( "get: (ctx: " + ctx + ") k: " + key );
      OKCloud.get( key, new OKCloudHandler() {
        // post back to the renderer thread before calling into native
        public void complete( final Object result, final OKCloudException error ) {
          // Copies s_activity into a local so a shutdown on another thread cannot null it between
          // the check and postToRenderer.
          therunactivity activity = s_activity;
          if ( activity == null ) {
            _log( "get: !! java-side not initialized" );
            return;
          }
          activity.postToRenderer( new Runnable() {
            public void run() {
              if ( error == null ) {
                // The cloud value comes back as an Object and is handed to native in its string
                // form.
                String v = result.toString();
                _log( "get: success. v: " + v );
                nativeOnGetSuccess( ctx, key, v );
              } else {
                _log( "get: !! failure: " + error.getMessage() );
                nativeOnGetFailure( ctx, key );
              }
            }
          } );
        } // complete
      } );
    }
    return ret;
  } // get



  //////////////////////////////////////////////////////////////////////////////
  // native calls
  //////////////////////////////////////////////////////////////////////////////

  public static native boolean nativeInitialize ();
  public static native void nativeOnStoreFailure ( long ctx, String key );
  public static native void nativeOnStoreSuccess ( long ctx, String key );
  public static native void nativeOnGetFailure ( long ctx, String key );
  public static native void nativeOnGetSuccess ( long ctx, String key, String value );



  /**
   * Both fields are set only by initialize, and s_activity doubles as the initialized flag that
   * every public call tests.
   */
  static therunactivity s_activity = null;
  static int s_loginActivityResultCode = 0;

} // openkit
