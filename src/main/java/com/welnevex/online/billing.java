package com.welnevex.online;

import com.welnevex.core.therunactivity;
import com.turbulenz.turbulenz.payment;

public class billing
  extends payment
{

  // thin wrapper that posts payment callbacks to the renderer thread
  // (if you don't need the postToRenderer semantics you can always just use
  // payment directly).
  public static boolean initialize ( final therunactivity runActivity, int requestId )
  {
    // Same as calling payment.initialize with a handler that forwards each callback to the
    // renderer thread; returns payment's result.
    return payment.initialize( runActivity, requestId, new payment.CallbackHandler() {
      public void post( Runnable r ) {
        runActivity.postToRenderer( r );
      }
    } );
  } // initialize

} // billing
