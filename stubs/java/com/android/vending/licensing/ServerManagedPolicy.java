// Stand-in for the licence server's client library: a policy that has never had a licence
// server's answer, so it does not allow access.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy() {
	}

	public static Policy getCockPolicy() {
		return new ServerManagedPolicy();
	}

	public void Initialize(Context context, AESObfuscator obfuscator) {
	}

	public boolean allowAccess() {
		return false;
	}
}
