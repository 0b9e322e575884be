package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' availability check: services are available unless a test sets
 * another status.
 */
public class GoogleApiAvailability
{
	public static int status = ConnectionResult.SUCCESS;

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		// Returns the test-set status, whereas Play services checks the device itself.
		return status;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services are not available (" + errorCode + ")")
			.create();
	}
}
