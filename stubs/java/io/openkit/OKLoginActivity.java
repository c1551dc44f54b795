// Stand-in for the OpenKit sign-in service's login screen: no OpenKit server here, so it finishes
// at once without signing anyone in.
package io.openkit;

import android.app.Activity;
import android.os.Bundle;

public class OKLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
