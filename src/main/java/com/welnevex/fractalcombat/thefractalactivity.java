package com.welnevex.fractalcombat;

import android.content.Intent;
import android.os.Bundle;

import com.welnevex.core.chartboost;
import com.welnevex.core.heyzap;
import com.welnevex.core.log;
import com.welnevex.core.therunactivity;
import com.welnevex.online.analytics;
import com.welnevex.online.billing;
import com.welnevex.online.openkit;
import com.turbulenz.turbulenz.payment;

public class thefractalactivity extends therunactivity {
  static {
    // ensure required libs are loaded before we make jni calls
    System.loadLibrary("stlport_shared");
    System.loadLibrary("openal");
    // stlport_shared and openal are loaded first so they are already present when thefractal is
    // loaded.
    System.loadLibrary("thefractal");
  }

  final static String s_chartboost_appID = "YOUR_CHARTBOOST_APP_ID";
  final static String s_chartboost_appSig = "YOUR_CHARTBOOST_APP_SIGNATURE";
  /**
   * Request code handed to payment, so payment.handleActivityResult can recognise its own results
   * in onActivityResult.
   */
  final static int TZ_PAYMENT_REQUESTID = 844;
  /**
   * Request code for openkit's login activity, so openkit.handleActivityResult can recognise it.
   */
  final static int OPENKIT_LOGIN_REQUESTID = 845;


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The base class is set up first; the payment callback below relies on its postToRenderer.
    super.onCreate( savedInstanceState, "thefractal", "thefractal",
                    true, // post any compile time errors
                    5, // green bits
                    6, // red bits
                    5, // blue bits
                    0, // alpha bits
                    24, // depth bits
                    "--chartboost --heyzap" // args
                    );

    // Payment callbacks are run on the renderer thread. A failed init is only logged and startup
    // continues.
    if ( !payment.initialize( this, TZ_PAYMENT_REQUESTID, new payment.CallbackHandler()
    {
      public void post( Runnable r )
      {
        postToRenderer( r );
      }
    } ) ) {
      log.error( "failed to initialize billing" );
    }
    chartboost.initialize( this, s_chartboost_appID, s_chartboost_appSig );
    heyzap.initialize( this );
    // This must come before the initializeFlurry, Apsala and Localytics calls, because they pass
    // the stored activity to each provider.
    analytics.initialize( this );
    analytics.initializeFlurry( "YOUR_FLURRY_API_KEY" );
    analytics.initializeApsala( "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET" );
    analytics.initializeLocalytics( "YOUR_LOCALYTICS_APP_KEY" );
    openkit.initialize( this, "YOUR_OPENKIT_APP_CODE", OPENKIT_LOGIN_REQUESTID );
  } // onCreate

  @Override
  public void onDestroy()
  {
    analytics.shutdown();
    heyzap.shutdown();
    billing.shutdown();
    super.onDestroy();
  }

  @Override
  public void onStart()
  {
    // Starting runs the base class first, then the SDKs; stopping runs in the reverse order.
    super.onStart();
    chartboost.onStart();
    analytics.onStart();
  } // onStart

  @Override
  public void onStop()
  {
    analytics.onStop();
    chartboost.onStop();
    super.onStop();
  } // onStop

  @Override
  public void onResume() {
    super.onResume();
    analytics.onResume();
  }

  @Override
  public void onPause() {
    analytics.onPause();
    super.onPause();
  }

  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    // The first handler that claims the request code consumes the result; only unclaimed results
    // reach the base class.
    if ( payment.handleActivityResult( requestCode, resultCode, data ) ) {
      // all done; it was for the tz billing lib
    } else if ( openkit.handleActivityResult( requestCode, resultCode, data ) ) {
      // all done; it was for openkit
    } else {
      // defer to base-class
      super.onActivityResult( requestCode, resultCode, data );
    }
  } // onActivityResult

} // thefractalactivity
