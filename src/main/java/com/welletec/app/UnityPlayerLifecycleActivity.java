/*
 * Hosts the Unity player and passes its Android lifecycle callbacks to the registered lifecycle
 * actors through a LifecycleBuffer. onCreate publishes this instance, its Unity view and its
 * launch intent through Lifecycle's static fields, runs the responders waiting on that intent, and
 * then builds the buffer from Lifecycle.gActors.getAgent(). Each later callback is forwarded only
 * while Lifecycle.gActivity is still this instance, so an older instance being torn down does not
 * reach the actors. awake posts to the main thread to tell the buffer its precondition is met.
 */
package com.welletec.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.LifecycleBuffer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class UnityPlayerLifecycleActivity extends UnityPlayerActivity
{
	private LifecycleBuffer lifecycleBuffer;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		if (!lifecycleBuffer.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Lifecycle.gActivity = this;
		Lifecycle.gContentView = mUnityPlayer;
		// The launch intent reaches the responders already waiting; later ones run at once.
		Lifecycle.gLauncherIntent.mIntent = getIntent();
		// Iterates over a copy, so a responder that adds or removes responders while it runs does
		// not disturb the loop.
		for (Runnable responder : new ArrayList<>(Lifecycle.gLauncherIntent.mResponders))
			responder.run();

		lifecycleBuffer = new LifecycleBuffer(Lifecycle.gActors.getAgent());
		lifecycleBuffer.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		// The buffer's teardown runs before the globals are cleared, and the globals are cleared
		// only if no newer instance has already replaced this one.
		if (lifecycleBuffer != null)
		{
			lifecycleBuffer.onDestroy();
			lifecycleBuffer = null;
		}

		if (Lifecycle.gActivity == this)
		{
			Lifecycle.gActivity = null;
			Lifecycle.gContentView = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onPause();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (Lifecycle.gActivity == this)
			lifecycleBuffer.onWindowFocusChanged(hasFocus);
	}

	// Tells the lifecycle buffer, on the main thread, that its precondition is met.
	@Keep
	public void awake()
	{
		Lifecycle.gHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The null check covers an awake post that runs after onDestroy has dropped the
				// buffer.
				if (lifecycleBuffer != null)
					lifecycleBuffer.preconditionMet();
			}
		});
	}
}
