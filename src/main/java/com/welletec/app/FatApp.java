/*
 * Sets up process-wide state for the lifecycle layer and finishes activities the system restores
 * by itself. onCreate stores the application context and a main-looper Handler in Lifecycle's
 * static fields, then registers activity callbacks. Until the first Unity player activity is
 * created, each other created activity except LauncherActivity is finished with a cancelled
 * result. Once the Unity activity appears, the callbacks remove themselves, so later activities
 * are left alone.
 */
package com.welletec.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welletec.gametech.activity.Lifecycle;
import com.unity3d.player.UnityPlayerActivity;

public class FatApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		Lifecycle.gApplicationContext = getApplicationContext();
		Lifecycle.gHandler = new Handler(Looper.getMainLooper());

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				if (activity instanceof UnityPlayerActivity)
				{
					final ActivityLifecycleCallbacks callbacks = this;
					// Removal is posted to run after this callback has returned, rather than
					// during the dispatch that called it.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							unregisterActivityLifecycleCallbacks(callbacks);
						}
					});
				}
				else if (activity instanceof LauncherActivity)
				{
					// The launcher activity is left running.
				}
				else
				{
					// Assume the process was revived and finish unwanted restored activities.
					Log.i("FatApp", "finishing revived " + activity.getClass().getName());
					// A caller waiting on the restored activity sees it as cancelled.
					activity.setResult(Activity.RESULT_CANCELED);
					activity.finish();
				}
			}

			@Override
			public void onActivityStarted(Activity activity)
			{
			}

			@Override
			public void onActivityResumed(Activity activity)
			{
			}

			@Override
			public void onActivityPaused(Activity activity)
			{
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{
			}
		});
	}
}
