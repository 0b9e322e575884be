package com.welletec.fatapptrunk.host;

import android.util.Log;

import com.welletec.android.modules.AdNetworkAdapter;
import com.welletec.fatapptrunk.UnityPluginLoader;
import com.welletec.fatapptrunk.lifecycle.SimpleNativeLifecycleActor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native plugin (libfatapptrunk-unityplugin): Robolectric shadows answer
 * its native methods, keeping and logging each call in calls. c answers codes 6 (test mode) and 7
 * (ads enabled) with the host's own settings in slot 0.
 */
public final class NativePlugin
{
	public static final List<String> calls = new ArrayList<>();
	public static boolean testMode = false;
	public static boolean adsEnabled = true;

	static synchronized void record(String call)
	{
		Log.i("NativePlugin", call);
		calls.add(call);
	}

	@Implements(AdNetworkAdapter.class)
	public static class AdNetworkAdapterShadow
	{
		@Implementation
		protected Object[] c(int code, Object[] args)
		{
			record("c " + code + " " + Arrays.deepToString(args));
			if (code == 6)
				return new Object[]{testMode};
			if (code == 7)
				return new Object[]{adsEnabled};
			return null;
		}
	}

	@Implements(SimpleNativeLifecycleActor.class)
	public static class LifecycleActorShadow
	{
		@Implementation
		protected static void a(long handle, int trigger)
		{
			record("trigger " + handle + " " + trigger);
		}
	}

	@Implements(className = "com.welletec.fatapptrunk.UnityPluginLoader$NativeCallback")
	public static class NativeCallbackShadow
	{
		@Implementation
		protected static void a(long reference)
		{
			record("callback " + reference);
		}
	}

	/**
	 * Makes UnityPluginLoader instrumented, so its System.loadLibrary of the plugin is a no-op.
	 */
	@Implements(UnityPluginLoader.class)
	public static class PluginLoaderShadow
	{
	}
}
