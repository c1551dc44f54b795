// Stand-in for OpenKit's cloud store: the handler that hears how a request ended.
package io.openkit.okcloud;

public interface OKCloudHandler {

	public void complete(Object value, OKCloudException error);
}
