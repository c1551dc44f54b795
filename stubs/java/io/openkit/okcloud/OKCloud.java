// Stand-in for OpenKit's cloud store: no OpenKit server here, so the values are kept in memory.
// A key never stored fails.
package io.openkit.okcloud;

import java.util.HashMap;
import java.util.Map;

public class OKCloud {

	static final Map<String, Object> s_values = new HashMap<String, Object>();

	public static void set(Object value, String key, OKCloudHandler handler) {
		s_values.put(key, value);
		handler.complete(value, null);
	}

	public static void get(String key, OKCloudHandler handler) {
		if (s_values.containsKey(key)) {
			handler.complete(s_values.get(key), null);
		} else {
			handler.complete(null, new OKCloudException("no value stored for key " + key));
		}
	}
}
