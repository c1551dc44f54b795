// Stand-in for the licence server's client library: the obfuscator of the policy's stored answers,
// which this stand-in never stores.
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
