// Stand-in for Samsung's licence check (Zirconia): the listener that hears a check's answer.
package com.samsung.zirconia;

public interface LicenseCheckListener {

	public void licenseCheckedAsValid();

	public void licenseCheckedAsInvalid();
}
