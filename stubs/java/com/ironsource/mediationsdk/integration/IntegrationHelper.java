package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for ironSource's integration check: the stand-in network has no adapters to check, so
 * it logs and counts the checks.
 */
public final class IntegrationHelper
{
	public static int validations;

	public static void validateIntegration(Activity activity)
	{
		// Checks no adapters, unlike ironSource.
		validations++;
		Log.i("IntegrationHelper", "integration validated for " + activity);
	}
}
