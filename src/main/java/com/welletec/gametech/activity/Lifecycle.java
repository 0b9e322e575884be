/*
 * Holds process-wide static references to the current activity, application context, handler,
 * content view, a buffer for the launcher intent and the global actor collection. gActors is
 * compared by identity inside the multi-actor, so only this instance gets concurrent-access
 * checks.
 */
package com.welletec.gametech.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welletec.gametech.activity.lifecycle.IntentBuffer;
import com.welletec.gametech.activity.lifecycle.LifecycleBuffer;
import com.welletec.gametech.activity.lifecycle.MultiActor;

public final class Lifecycle {
	@SuppressLint("StaticFieldLeak")
	public static Activity gActivity;
	public static Context gApplicationContext;
	public static Handler gHandler;
	@SuppressLint("StaticFieldLeak")
	public static View gContentView;
	public static final IntentBuffer gLauncherIntent = new IntentBuffer();

	/**
	 * Mutable collection of actors
	 */
	public static final MultiActor gActors = LifecycleBuffer.NewMultiActor();
}
