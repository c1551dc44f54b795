// Stand-in for OpenKit's cloud store: a failed request.
package io.openkit.okcloud;

public class OKCloudException extends Exception {

	public OKCloudException(String message) {
		super(message);
	}
}
