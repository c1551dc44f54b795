// Stand-in for the Turbulenz billing library: no store can be reached here, so nothing is ever
// bought and no purchase callback is ever posted.
package com.turbulenz.turbulenz;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class payment
{
  public interface CallbackHandler
  {
    public void post( Runnable r );
  }

  static int s_requestCode = 0;
  static CallbackHandler s_callbackHandler = null;

  public static boolean initialize( Activity activity, int requestCode,
                                    CallbackHandler callbackHandler )
  {
    s_requestCode = requestCode;
    s_callbackHandler = callbackHandler;
    return true;
  }

  // claims the results of the store's activities, which use the request code given at initialize
  public static boolean handleActivityResult( int requestCode, int resultCode, Intent data )
  {
    if ( s_callbackHandler == null || requestCode != s_requestCode ) {
      return false;
    }
    Log.i( "payment", "handleActivityResult: claimed request " + requestCode );
    return true;
  }

  public static void shutdown()
  {
    s_callbackHandler = null;
  }
}
