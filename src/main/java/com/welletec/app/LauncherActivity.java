/*
 * Routes launches into a task headed by the Unity player activity. A launch without
 * FLAG_ACTIVITY_NEW_TASK restarts this activity in a new task and finishes. A task-root launch
 * starts UnityPlayerLifecycleActivity with CLEAR_TASK and carries the data URI along. Any other
 * launch stores the URI in launchUri and finishes, leaving the running game in place.
 */
package com.welletec.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class LauncherActivity extends Activity
{
	// Data URI delivered to a launcher instance that was not the task root.
	public static Uri launchUri;

	public LauncherActivity()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Uri uri = getIntent().getData();

		final boolean isNewTask =
			(getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;

		if (!isNewTask)
		{
			// Relaunch this activity in a new task.
			Intent intent = new Intent(this, getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (uri != null)
				intent.setData(uri);
			startActivity(intent);
			finish();
		}
		else if (isTaskRoot())
		{
			Intent intent = new Intent(this, UnityPlayerLifecycleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK +
							Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (uri != null)
				intent.setData(uri);
			startActivity(intent);
		}
		else
		{
			if (uri != null)
				launchUri = uri;

			finish();
		}
	}
}
