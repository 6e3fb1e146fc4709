/*
 * Carries one string result back from a dialog to its caller.
 */
package com.prilaria.zkungfu.activity.common;

public interface ActionCallback {
	public void callback(String result);
}
