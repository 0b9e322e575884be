/*
 * Passes setAutoLogAppEventsEnabled's flag straight through to v_2.Z.
 */
package com.welletec.gametech;

import androidx.annotation.Keep;

import d2.v_2;

@Keep
public final class FacebookSettingsWrapper
{
	@Keep
	public static void setAutoLogAppEventsEnabled(boolean aEnable)
	{
		v_2.Z(aEnable);
	}
}
