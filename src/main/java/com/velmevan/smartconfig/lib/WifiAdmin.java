/*
 * Gives the smart config code com.fenretor.util.WifiAdmin under its own package.
 */
package com.velmevan.smartconfig.lib;

import android.content.Context;

/** The smart config library's name for com.fenretor.util.WifiAdmin. */
public class WifiAdmin extends com.fenretor.util.WifiAdmin {

	public WifiAdmin(Context context) {
		super(context);
	}
}
