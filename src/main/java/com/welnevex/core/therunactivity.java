/*
 * Runs the game as a full-screen activity. The onCreate overloads fill in default surface bits and
 * native parameters. They pick a license model from the native appstore string, start the matching
 * check, and place a GameGLSurfaceView inside a frame and a vertical linear layout. Lifecycle
 * callbacks work in pairs: onResume forces manual brightness, takes a bright wake lock and resumes
 * the GL view, and onPause undoes each step. Key, back and slowdown events go to the GL view or to
 * numbered dialogs built in onCreateDialog. License results and asserts are posted through
 * mHandler to the main thread, and onDestroy tears down the view and checker before ending the
 * process.
 */
package com.welnevex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Policy;
import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;
import com.welnevex.online.openkit;

public class therunactivity extends Activity {

	/**
	 * Created in onCreate and nulled in onDestroy; almost every input, dialog and lifecycle path
	 * calls into it, so those paths assume onCreate has run and onDestroy has not.
	 */
	GameGLSurfaceView mGLView;
	PowerManager.WakeLock mWakeLock;
	/**
	 * Title and message read by the DIALOG_ASSERT builder; both _anythread_ methods write them
	 * before posting showDialog.
	 */
	String mAssertMsg;
	String mAssertTitle;
	/**
	 * Store page of the running package, opened by openMarketThisVersion; mFullVersionURI is the
	 * one opened by openMarket and the Buy Now button.
	 */
	String mUri;
	String mFullVersionURI;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog, so each must stay distinct.
	 */
	public static final int DIALOG_ASSERT                = 0;
	public static final int DIALOG_BACK                  = 1;
	public static final int DIALOG_CHOOSETOUCHSUPRESS    = 2;
	public static final int DIALOG_SLOWDOWN              = 3;
	public static final int DIALOG_LICENSEFAILURE        = 4;
	public static final int DIALOG_TOUCHDETECTTHRESHOLD  = 5;
	
	// the layout
	LinearLayout mLinearLayout;
	FrameLayout mFrameLayout;
	
	// screen brightness support - save off the settings before we start
	// and then restore when we pause
	int mCurBrightnessMode;
	int mCurBrightnessLevel;
	/**
	 * True only between a successful read in onResume and the restore in onPause, so onPause never
	 * writes back values it did not read.
	 */
	boolean mBrightnessSaved;
	
	// handler used to post work back to the UI thread
	final Handler mHandler = new Handler();

	/**
	 * Stays null when no license check is started, hence the null checks before dismiss.
	 */
	private ProgressDialog mLicenseProgress = null;

	/**
	 * Defaults to GLES2; the chain below fills in the rest.
	 */
	public void onCreate(Bundle savedInstanceState, String gamename, String fullgamename) {
		onCreate( savedInstanceState, gamename, fullgamename, true );
	}

	public void onCreate (Bundle savedInstanceState, String gamename, String fullgamename, boolean gles2 ) {
		// Default surface: 5/6/5 colour bits, no alpha, 16-bit depth. For example onCreate(b, "g",
		// "f") reaches the full overload with gles2 true, those bits and empty native params.
		onCreate( savedInstanceState, gamename, fullgamename, gles2, 5, 6, 5, 0, 16 );
	}

	public void onCreate (Bundle savedInstanceState, String gamename, String fullgamename, boolean gles2, String nativeParams ) {
		onCreate( savedInstanceState, gamename, fullgamename, gles2, 5, 6, 5, 0, 16, nativeParams );
	}

	public void onCreate (
		Bundle savedInstanceState,
			String gamename,
			String fullgamename,
			boolean gles2,
			int bpp_red,
			int bpp_green,
			int bpp_blue,
			int bpp_alpha,
			int bpp_depth ) {
   	    // Empty native params when none are given.
   	    onCreate( savedInstanceState, gamename, fullgamename, gles2, bpp_red, bpp_green, bpp_blue, bpp_alpha, bpp_depth, "" );
		
	}

	public void onCreate (
			Bundle savedInstanceState,
				String gamename,
				String fullgamename,
				boolean gles2,
				int bpp_red,
				int bpp_green,
				int bpp_blue,
				int bpp_alpha,
				int bpp_depth,
				String nativeParams ) {

		// Assert and logging support are set up before super.onCreate, so every later step can log
		// and assert.
		platformassert.init(this);

		// default to warning level logging
		log.setMode(log.MODE_WARNING );
		log.setModuleName("welnevex");

		log.print( "therunactivity.onCreate(): starting up (native params: " + nativeParams + ")\n" );
		
		super.onCreate(savedInstanceState);
		
		// set full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Built from getPackageName(), so it always names whatever package is running.
		mUri = "http://market.android.com/details?id=" + getPackageName();
		// For example, a fullgamename of "foo" gives ".../details?id=com.welnevex.foo", while
		// mUri points at the current package.
		mFullVersionURI = "http://market.android.com/details?id=com.welnevex." + fullgamename; 
		log.info( "our URI: " + mUri + "\n" );
		
		// determine what kind of license model the APK is built for
		if ( gate.nativeLicenseEnabled() ) {
			// Only consulted when the native side reports licensing enabled; a string matching
			// none of the branches is logged and leaves s_licenseType unchanged.
			String appstore = gate.nativeGetAppstore();
			log.info( "APPSTORE: " + appstore );
			if ( appstore.equals("google") ) {
				s_licenseType = LICENSE_GOOGLE;
			}
			else if ( appstore.equals("samsung") ) {
				s_licenseType = LICENSE_SAMSUNG;
			}
			else if ( appstore.equals("lg") ) {
				s_licenseType = LICENSE_LG;
			}
			else if ( appstore.equals("amazon") ) {
				// Mapped to LICENSE_NONE, so the gate is opened directly below with no check.
				s_licenseType = LICENSE_NONE;
			}
			else {
				log.error( "Unrecognised appstore in licensed app: " + appstore );
			}
		}
		else {
			s_licenseType = LICENSE_NONE;
		}
		
		// check the licensing
		if ( LICENSE_GOOGLE == s_licenseType ) {
			log.info( "Using LVM licensing" );
			licenseDialogOpen("Verifying android market license.  Please wait ...\n(requires an internet connection)");

			// The Policy comes from gate.init with the activity and _salt; callback and checker
			// must both exist before doCheckLicense uses them.
			Policy policy = gate.init(therunactivity.this, _salt);

			// Construct the LicenseCheckerCallback. The library calls this when done.
			mLicenseCheckerCallback = new MyLicenseCheckerCallback();

			//Construct the LicenseChecker with a Policy.
			mLicenseChecker = new LicenseChecker(
				this,
				policy,
				_publicKey );

			doCheckLicense();
		}
		else if ( LICENSE_SAMSUNG == s_licenseType ) {
			log.info( "Using Zirconia licensing" );
			licenseDialogOpen("Verifying Zirconia license.  Please wait ...\n(requires an internet connection)");
			// Results reach ZirconiaListener, which funnels them into the same threadLicense
			// methods as the market checker.
			Zirconia zirc = new Zirconia(therunactivity.this);
			ZirconiaListener zircListener = new ZirconiaListener();
			zirc.setLicenseCheckListener(zircListener);
			zirc.checkLicense(false, false);
		}
		else if ( LICENSE_LG != s_licenseType ) {
			// No check to wait for, so the native gate is opened at once.
			gate.setLicensed();
		}

		
		// Built right after a check starts, without waiting for its result.
		mGLView = new GameGLSurfaceView(
			this,
			gles2,
			bpp_red,
			bpp_green,
			bpp_blue,
			bpp_alpha,
			bpp_depth,
			nativeParams );
		
		mFrameLayout = new FrameLayout( this );
		mFrameLayout.addView( mGLView );
		
		mLinearLayout =  new LinearLayout( this );
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// Fill-parent sizes with weight 1.0 give the frame all of the linear layout's space; a
		// FrameLayout stacks any further children over the GL view.
		mLinearLayout.addView( mFrameLayout,
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f) );
		
		// Window features must be requested before setContentView, which is why
		// requestWindowFeature runs above.
		setContentView(mLinearLayout);
	}

    @Override
    public void onRestart() {
		log.print( "therunactivity.onRestart()\n" );
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		log.print( "therunactivity.onResume()\n" );

		// force manual brightness mode while we run
		try {
			// + cache the old value to set it back in onPause() and save the
			//   one that the user selected
			ContentResolver cr;
			cr = getContentResolver();
			// If either read throws, mBrightnessSaved stays false and onPause leaves the settings
			// alone; if only the write throws, the values were already saved and onPause still
			// restores them.
			mCurBrightnessMode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);   
			mCurBrightnessLevel = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);   
			mBrightnessSaved = true;
			
			Settings.System.putInt(cr,Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		catch ( Exception ex ) {
			log.error( "failed to get/set brightness mode\n" );
		}

		// create the wakelock if needed; it is released again in onPause()
		if ( null != mWakeLock ) {
			log.error( "therunactivity.onResume(): wake lock already created\n" );
		}
		else {
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A screen-bright lock keeps the display on and lit; onPause releases and nulls it, so
			// each resume builds a fresh one.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "oyk_bright_lock_tag");                      
		}
		mWakeLock.acquire();
			
		// The GL view resumes last, after the activity and the lock are up.
		mGLView.onResume();
	}

	@Override
	public void onPause() {
		log.print( "therunactivity.onPause()" );
		// The GL view is paused first, the reverse of onResume.
		mGLView.onPause();

		if ( null == mWakeLock ) {
			log.error( "therunactivity.onPause(): wakelock not initialised\n" );
		}
		else {                                                      
			mWakeLock.release();
			mWakeLock = null;
		}
		
		// restore the previous brightness settings, if onResume() could read them
		if ( mBrightnessSaved ) {
			// Cleared before writing, so a later pause without a fresh read never writes these
			// values again.
			mBrightnessSaved = false;
			try {
				ContentResolver cr;
				cr = getContentResolver();
				Settings.System.putInt(cr,Settings.System.SCREEN_BRIGHTNESS,mCurBrightnessLevel);   
				Settings.System.putInt(cr,Settings.System.SCREEN_BRIGHTNESS_MODE,mCurBrightnessMode);
				Settings.System.putInt(cr,Settings.System.SCREEN_BRIGHTNESS,mCurBrightnessLevel);   
			}
			catch ( Exception ex ) {
				log.error( "failed to set brightness mode" );
			}
		}

		super.onPause();
	}

	@Override
	public void onStart() {
		log.print( "therunactivity.onStart()\n" );
		super.onStart();
	}

    @Override
	public void onStop() {
		log.print( "therunactivity.onStop(): super.onStop()\n" );
		super.onStop();
	}
	
    @Override
	public void onDestroy() {
		log.print( "therunactivity.onDestroy()\n" );
		// openkit is shut down before the view and the checker.
		openkit.shutdown();
		
		if ( null != mGLView ) {
			log.info( "therunactivity.onDestroy(): Deleting GLView" );
			mGLView.onDestroy();
			mGLView = null;
		}
		else {
			log.info( "therunactivity.onDestroy(): no GLView" );
		}
		
		// mLicenseChecker is only built on the LICENSE_GOOGLE path, so it is only destroyed there.
		if ( LICENSE_GOOGLE == s_licenseType ) {
			mLicenseChecker.onDestroy();
		}

		log.print( "therunactivity.onDestroy(): super.onDestroy()\n" );
		super.onDestroy();
		// System.exit below ends the process, so static state such as s_licenseType starts fresh
		// on the next launch.
		log.print( "therunactivity.onDestroy(): super.onDestroy() returned\n" );
				
		// terminate the process
		System.exit(0);
	}

    @Override
	public void onLowMemory() {
		log.print( "therunactivity.onLowMemory()" );
		super.onLowMemory();
		gamewindow.onLowMemory();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		log.print( "therunactivity.onCreateDialog():\n" );
		// Called by showDialog with one of the DIALOG_ ids; an unknown id is logged and yields
		// null.
		switch(id) {
			case DIALOG_ASSERT:
				{
				// Not cancelable, so Quit, which finishes the activity, is the only way out.
				dialog = new AlertDialog.Builder(this)
				.setTitle( mAssertTitle )
				.setCancelable(false)
				.setMessage( mAssertMsg )
				.setNegativeButton( "Quit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
					} ).create();				
				}
				break;

			case DIALOG_BACK:
				{
				// onBackPressed pauses the GL view before showing this; Yes finishes, No resumes
				// the view and closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to exit?");
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mGLView.onResume();
					dialog.cancel();
					}
				});
				dialog = builder.create();
				}
				break;
				
			case DIALOG_CHOOSETOUCHSUPRESS:
				{
				final CharSequence[] values = {"5", "10", "15", "20", "30", "45", "60"};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Max touch events per second");
				// Must match values position for position, since the click index picks from it:
				// tapping the third item, "15", passes 15.
				final int[] intValues = {5, 10, 15, 20, 30, 45, 60};
				builder.setItems(values, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
						mGLView.setTouchSupression( intValues[idx] );
						mGLView.onResume();
					}
				});
				dialog = builder.create();
				}
				break;
				
			case DIALOG_SLOWDOWN:
				{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Both buttons resume the GL view; YES also enables slowdown mode after resuming.
				builder.setMessage("Your device appears to run slowly when the screen is touched.  We recommend using the auto-accelerator to minimize screen touches.\n\nWould you like to enable this setting now? (Note this can be enabled later from the options menu)");
				builder.setCancelable(false);
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mGLView.onResume();
						mGLView.enableSlowdownMode();
						dialog.cancel();
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mGLView.onResume();
						dialog.cancel();
					}
				});
				dialog = builder.create();
				}
				break;
				
			case DIALOG_LICENSEFAILURE:
				{
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("License Check Failed")
				.setCancelable(false)
				.setMessage("Could not verify the license for this product.")
				.setNegativeButton( "Quit",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				// Buy Now is offered only for the LICENSE_GOOGLE model and opens mFullVersionURI
				// through openMarket.
				if ( LICENSE_GOOGLE == s_licenseType ) {
					builder.setPositiveButton( "Buy Now",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							openMarket();
						}
					});
				}

				dialog = builder.create();
				}
				break;
				
			case DIALOG_TOUCHDETECTTHRESHOLD:
				{
				final CharSequence[] values = {"20", "30", "40", "50", "60", "70", "80", "90", "100"};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Touch Detector Threshold");
				// Same pairing as the touch list: index 0, "20", passes 20.0f.
				final float[] floatValues = {20.0f, 30.0f, 40.0f, 50.0f, 60.0f, 70.0f, 80.0f, 90.0f, 100.0f};
				builder.setItems(values, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
						mGLView.setTouchDetectorThreshold( floatValues[idx] );
						mGLView.onResume();
					}
				});
				dialog = builder.create();
				}
				break;

			default:
				log.error( "onCreateDialog: unknown dialog " + id + "\n" );
				dialog = null;
				break;
		}
		return dialog;
		
    }
	
    @Override
	public void onBackPressed() {
		log.print( "therunactivity.onBackPressed():\n" );

		// A true return means chartboost consumed the press, so no exit dialog is shown.
		if ( chartboost.onBackPressed() ) {
			log.print(
				"therunactivity.onBackPressed(): handled by chartboost" );
		}
		else {
			// show the exit dialog
			mGLView.onPause();
			// The game is halted behind the dialog; its No button resumes it.
			showDialog(DIALOG_BACK);			
			log.print( "therunactivity.onBackPressed(): showDialog() returned\n" );
		}
	}
	
	public void onMenuPressed() {
		log.print( "therunactivity.onMenuPressed():\n" );
	}
	
    @Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			log.print( "therunactivity.onKeyDown(): got MENU button press" );
			// Menu is consumed here and becomes a game pause instead of reaching the GL view.
			mGLView.pauseGame();
			return true;
		}

		// Volume keys return false so the system still handles them; every other key goes to the
		// GL view.
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ) {
			return false;
		}

    	return mGLView.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ) {
			return false;
		}
    	return mGLView.onKeyUp(keyCode, event);    	
	}
		
	public void onSlowdown() {
		log.print( "therunactivity.onSlowdown():\n" );
		log.print( "therunactivity.onSlowdown(): opening dialog\n" );
		// Both buttons of this dialog call mGLView.onResume.
		showDialog(DIALOG_SLOWDOWN);			
		log.print( "therunactivity.onSlowdown(): showDialog() returned\n" );
	}
	
	/**
	 * Opens the full version's store page, not this package's.
	 */
	public void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(mFullVersionURI));
        startActivity(intent);
	}
	
	public void openMarketThisVersion() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(mUri));
        startActivity(intent);
	}

	/**
	 * Any string is handed to ACTION_VIEW; startActivity throws ActivityNotFoundException if
	 * nothing can open it.
	 */
	public void openURL( String URL ) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse( URL ));
        startActivity(intent);		
	}

	/**
	 * License callbacks and the progress cancel listener post to the main thread through this.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Callable from any thread: the fields are written here and showDialog runs later on the main
	 * thread via mHandler, since dialogs must be shown on the UI thread.
	 */
	public void _anythread_assert( final String msg ) {
		log.error( "ASSERT: " + msg + "\n" );
		mAssertTitle = "ASSERT";
		mAssertMsg = msg;

		 mHandler.post(new Runnable() {
			 public void run() {
			    showDialog(DIALOG_ASSERT);
			 }
		 });
	}

	/**
	 * Reuses the assert dialog with a caller-supplied title, so its only button is Quit.
	 */
	public void _anythread_warningDialog( final String title, final String msg ) {
		log.error( "WARNING DIALOG: '" + title + "' - " + msg + "\n" );
		mAssertTitle = title;
		mAssertMsg = msg;

		 mHandler.post(new Runnable() {
			 public void run() {
			 	showDialog(DIALOG_ASSERT);
			 }
		 });
	}

	/**
	 * Needs mGLView, so it must not be called after onDestroy nulls it.
	 */
	public void postToRenderer( Runnable r ) {
		mGLView.queueEvent(r);
	}

	//---------------------------------------------------------------------------------
	//-- Licensing support
	//---------------------------------------------------------------------------------

	public static final int LICENSE_NONE    = 0;
	/**
	 * Chosen in onCreate from the appstore string and read again by onDestroy and the failure
	 * dialog.
	 */
	public static final int LICENSE_GOOGLE  = 1;
	public static final int LICENSE_SAMSUNG = 2;
	public static final int LICENSE_LG      = 3;
	
	/**
	 * Static, so it belongs to the process rather than one activity instance.
	 */
	static int s_licenseType = LICENSE_NONE;
	
    /**
     * Passed with the activity to gate.init to build the Policy for the market checker.
     */
    static final byte[] _salt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };


	// The LicenseCheckerCallback. The library calls this when done.
	private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Each of the three results maps to one of the two threadLicense methods; an application error
	 * counts as a failed check.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow() {
			log.print( "(lvm) allowed\n" );
			threadLicenseAllow();
		}

		public void dontAllow() {
			log.print( "(lvm) license disallowed\n" );
			threadLicenseNotAllowed();
		}

		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			log.print( "(lvm) appliationError\n" );
			threadLicenseNotAllowed();
		}
    }
	
	/// The LicenseChecker with a Policy.
	private LicenseChecker mLicenseChecker;

	final static String _lg_publicKey =
"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzejqoqX7vhxqgjq8GcbspfZAO8uz+qYnIOLdvpcWZz+tTT0+pcMrUFh2kBD1L3gVU2H2kIQ2AuQo7CHKm1eXdPTPiciYTn7KAQMK85UPWiiEjpIR7fsxXiIKW09SvMF6WIlFS3uexFHKdlYf3fcvmpI6dvLLKU533jojsCcBI5O9t0aJGO/DgJewYv5NPUMW18gW4Fh7+bCo/yPyWg6Xk+vVVna1iVeuFruTGW8I/QDajmHPPuyb3CqrI9f+P+B01NPfSqTSh2CDxzlbtSfHA1ovpXB3vEeZSm+RmMGb+Y9PSj2jsJk3fRMjNBJMI+hjpFHdCCsnHZ0o0UIjKxDSnQIDAQAB";
	/**
	 * Encoded public key handed to LicenseChecker in onCreate.
	 */
	final static String _publicKey =
"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3t96Zd4pOkXem+1go5ZkaXQf/sVupPjTI/8uZBiIfbsVSy5Dz/Fks1v26a5fwFNacw8XNk/p47+f+rYaEKDBU23p+n0RtJTVZyhEnCfCPNSqsc7zWVsG2wKLh5/tBW8fmRCZP//qYE/P9fVETOqT/GA4n+4oQUH1t+u1Sx5y3joW+NuUBKPcXZgUz88h/e8DPgBUmZn0f9aw+Zs/Gg/XXb4vfQXK2LQIyevAhbhnvWE3so2LjScQob3ad7o9N3GQeLUrp63Y2K+8sJ+NWDVa1AlduqCwP7tGckL9bZhQ9ZvLHIkQNPqW5wz5KLKUh7C/yKHMpyAhVZDGptA8wceY+QIDAQAB";
	
	private void doCheckLicense() {

		// Start the license check. The library calls the MyLicenseCheckerCallback.
		mLicenseChecker.checkAccess(mLicenseCheckerCallback);
	}
	/**
	 * Indeterminate and cancelable; cancelling posts finish() to the main thread, after which both
	 * threadLicense methods ignore a late result because isFinishing() is true.
	 */
	private void licenseDialogOpen( String message ) {
		// cancelling the progress dialog finishes the activity
		mLicenseProgress = ProgressDialog.show(
			therunactivity.this,
			"",
			message, 
			true,
			true,
			new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					getHandler().post(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
		} );
	}
	
	/**
	 * Shared by both checkers' success callbacks: the progress dialog is dismissed at once and
	 * gate.setLicensed runs on the main thread via the handler.
	 */
	private void threadLicenseAllow() {

		// nothing to do if the activity is already finishing
		if ( !isFinishing() ) {
			if ( mLicenseProgress != null ) mLicenseProgress.dismiss();

			// post up to android main thread.
			getHandler().post(new Runnable() {
				public void run() {

					log.print( "license validated\n" );
					gate.setLicensed();
					log.print( "enabled native\n" );
				}
			});
		}
	}

	/**
	 * Shared failure path for dontAllow, applicationError and an invalid Zirconia result;
	 * DIALOG_LICENSEFAILURE is shown on the main thread.
	 */
	private void threadLicenseNotAllowed() {

		// nothing to do if the activity is already finishing
		if ( !isFinishing() ) {
			if ( mLicenseProgress != null ) mLicenseProgress.dismiss();

			// post up to android main thread
			getHandler().post(new Runnable() {
				public void run() {
					showDialog(DIALOG_LICENSEFAILURE);
				}
			});
		}
	}
	
	/**
	 * Same two outcomes as the market callback, routed into the shared threadLicense methods.
	 */
	private class ZirconiaListener implements LicenseCheckListener {
	
		public void licenseCheckedAsValid() {
			log.print( "(zirconia) allowed\n" );
			threadLicenseAllow();			
		}
	
		public void licenseCheckedAsInvalid() {
			log.print( "(zirconia) license disallowed\n" );
			threadLicenseNotAllowed();			
		}
	}

	/**
	 * Both layouts exist only after onCreate; before that these return null.
	 */
	public LinearLayout getLinearLayout() {
		return mLinearLayout;
	}
	public FrameLayout getFrameLayout() {
		return mFrameLayout;
	}
}
