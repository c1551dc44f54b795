// Stand-in for the licence server's client library: the policy handed to the checker.
package com.android.vending.licensing;

public interface Policy {
}
