package com.welletec.app;

import com.unity3d.player.UnityPlayer;
import com.welletec.fatapptrunk.host.NativePlugin;
import com.welletec.gametech.activity.Lifecycle;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test support: starts the game as GameHost does, and clears the process-wide state that
 * Robolectric keeps from one test to the next.
 */
public final class Host
{
	/**
	 * Null when no game is running; stop() checks it before tearing down.
	 */
	public static ActivityController<UnityPlayerLifecycleActivity> game;

	public static UnityPlayerLifecycleActivity start()
	{
		game = GameHost.startGame();
		// Cleared so that tests see only the calls made after the game started.
		NativePlugin.calls.clear();
		UnityPlayer.messages.clear();
		return game.get();
	}

	/**
	 * Drops any access record left by a refused change, destroys the running game, then drops
	 * every actor.
	 */
	public static void stop() throws Exception
	{
		((AtomicReference<?>) field(Lifecycle.gActors, "accessRecord")).set(null);
		if (game != null)
			game.pause().stop().destroy();
		game = null;
		((List<?>) field(Lifecycle.gActors, "actors")).clear();
		// The launcher intent and its responders are static and would carry over into the next
		// test.
		Lifecycle.gLauncherIntent.mIntent = null;
		Lifecycle.gLauncherIntent.mResponders.clear();
		NativePlugin.calls.clear();
		UnityPlayer.messages.clear();
	}

	public static Object field(Object target, String name) throws Exception
	{
		// A Class target reads a static field, with a null receiver.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target instanceof Class ? null : target);
	}
}
