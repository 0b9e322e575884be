/*
 * Robolectric tests of how the game's launcher, activity and lifecycle actors work together. Each
 * test drives activities through Host or Robolectric controllers, adds Recorder actors to the
 * process-wide Lifecycle.gActors, and checks the callback names appended to events, the intents
 * started and whether activities finish. Native plugin calls are read from the list that the stub
 * shadows fill. Host.stop after each test clears the actors, the launcher intent and the call
 * lists, because they are static and would otherwise carry into the next test.
 */
package com.welletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welletec.fatapptrunk.UnityPluginLoader;
import com.welletec.fatapptrunk.host.NativePlugin;
import com.welletec.fatapptrunk.lifecycle.SimpleNativeLifecycleActor;
import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.DefaultLifecycleActor;
import com.welletec.gametech.activity.lifecycle.LifecycleActor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
	/**
	 * Callback names in the order the Recorders received them. Several Recorders share this list,
	 * so an assertion sees how their calls interleave.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Data URI of every launch intent; the launcher test checks that it reaches whichever intent
	 * or field comes next.
	 */
	private final Uri uri = Uri.parse("game://invite/42");

	/**
	 * Records its callbacks; consumes a back press when told to.
	 */
	private class Recorder extends DefaultLifecycleActor
	{
		/**
		 * What onBackPressed returns; false lets the back press move on to the next actor.
		 */
		boolean consumesBack;

		@Override public void onCreate(Bundle saved) { events.add("create"); }
		@Override public void onStart() { events.add("start"); }
		@Override public void onResume() { events.add("resume"); }
		@Override public void onPause() { events.add("pause"); }
		@Override public void onStop() { events.add("stop"); }
		@Override public void onDestroy() { events.add("destroy"); }
		@Override public void onWindowFocusChanged(boolean hasFocus) { events.add("focus " + hasFocus); }
		@Override public boolean onBackPressed() { events.add("back"); return consumesBack; }
	}

	@After
	public void tearDown() throws Exception
	{
		// Runs even when a test fails, so a leftover actor or intent cannot change the next test's
		// results.
		Host.stop();
	}

	private Activity launch(int flags, boolean taskRoot)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(flags);
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, intent);
		// Task root is set on the shadow before create, because the launcher's onCreate chooses
		// its path from it, as the three cases in the next test show.
		shadowOf(launcher.get()).setIsTaskRoot(taskRoot);
		return launcher.create().get();
	}

	/**
	 * Launches LauncherActivity three ways. Without FLAG_ACTIVITY_NEW_TASK, it restarts itself in
	 * a new task with the same URI and finishes. With the flag as task root, it starts the game
	 * with FLAG_ACTIVITY_CLEAR_TASK and stays. With the flag but not as root, it starts nothing,
	 * keeps the URI in launchUri and finishes.
	 */
	@Test
	public void launcherStartsTheGameAsTaskRootAndFatAppFinishesStrays()
	{
		assertSame(Lifecycle.gApplicationContext, Host.start().getApplicationContext());

		Activity relaunched = launch(0, true);
		Intent again = shadowOf(relaunched).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(uri, again.getData());
		assertTrue(relaunched.isFinishing());

		Activity root = launch(Intent.FLAG_ACTIVITY_NEW_TASK, true);
		Intent game = shadowOf(root).getNextStartedActivity();
		assertEquals(UnityPlayerLifecycleActivity.class.getName(), game.getComponent().getClassName());
		assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(uri, game.getData());
		assertFalse(root.isFinishing());

		Activity second = launch(Intent.FLAG_ACTIVITY_NEW_TASK, false);
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals(uri, LauncherActivity.launchUri);
		assertTrue(second.isFinishing());
	}

	@Test
	public void fatAppFinishesARevivedStrayActivity()
	{
		// A plain Activity outside the game is finished during create with RESULT_CANCELED.
		Activity stray = Robolectric.buildActivity(Activity.class).create().get();
		assertTrue(stray.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(stray).getResultCode());
	}

	@Test
	public void awakeReplaysBufferedEventsAndActorsComeAndGo()
	{
		// Setup and focus reach the activity before awake, so the actor added next receives
		// nothing yet.
		Host.game = Robolectric.buildActivity(UnityPlayerLifecycleActivity.class).setup().windowFocusChanged(true);
		Recorder first = new Recorder();
		Lifecycle.gActors.addActor(first);
		assertEquals(List.of(), events);

		Host.game.get().awake();
		// After awake and idle, the buffered events arrive in this order, with focus before start.
		GameHost.idle();
		assertEquals(List.of("create", "focus true", "start", "resume"), events);

		events.clear();
		Recorder later = new Recorder();
		// An actor added after awake gets the same four callbacks at once, without idling.
		Lifecycle.gActors.addActor(later);
		assertEquals(List.of("create", "focus true", "start", "resume"), events);

		events.clear();
		// Removing an actor plays the teardown callbacks, ending with destroy.
		Lifecycle.gActors.removeActor(later);
		assertEquals(List.of("pause", "stop", "focus false", "destroy"), events);
	}

	@Test
	public void actorChangesAreRefusedWhenRepeatedUnknownOrFromACallback()
	{
		Host.start();
		Recorder actor = new Recorder();
		Lifecycle.gActors.addActor(actor);
		// Adding the same actor twice throws, and so does removing an actor that was never added.
		assertThrows(RuntimeException.class, () -> Lifecycle.gActors.addActor(actor));
		assertThrows(RuntimeException.class, () -> Lifecycle.gActors.removeActor(new Recorder()));

		LifecycleActor meddler = new DefaultLifecycleActor()
		{
			@Override
			public void onStart()
			{
				Lifecycle.gActors.addActor(new Recorder());
			}
		};
		// The meddler's onStart runs while its own add replays the events, so its nested addActor
		// is the refused change; Host.stop clears the access record this leaves.
		assertThrows(RuntimeException.class, () -> Lifecycle.gActors.addActor(meddler));
	}

	@Test
	public void backPressGoesToTheFirstActorThatTakesItElseToTheActivity()
	{
		UnityPlayerLifecycleActivity game = Host.start();
		Recorder passes = new Recorder();
		Recorder takes = new Recorder();
		takes.consumesBack = true;
		Lifecycle.gActors.addActor(passes);
		Lifecycle.gActors.addActor(takes);
		Lifecycle.gActors.addActor(new Recorder());
		events.clear();
		// Actors are asked in the order they were added. passes returns false and takes returns
		// true, so the third is never asked and the activity does not finish.
		game.onBackPressed();
		assertEquals(List.of("back", "back"), events);
		assertFalse(game.isFinishing());

		takes.consumesBack = false;
		game.onBackPressed();
		// With no actor taking it, the press falls to the activity, which finishes.
		assertTrue(game.isFinishing());

		// A second activity that was never awakened takes the press itself; the three actors still
		// registered are not asked.
		UnityPlayerLifecycleActivity asleep = Robolectric.buildActivity(UnityPlayerLifecycleActivity.class).setup().get();
		events.clear();
		asleep.onBackPressed();
		assertEquals(List.of(), events);
		assertTrue(asleep.isFinishing());
	}

	@Test
	public void launchIntentRespondersRunOnceTheGameStartsOrAtOnce()
	{
		List<Intent> seen = new ArrayList<>();
		// Registered before any game exists, so the responder has to wait.
		Lifecycle.gLauncherIntent.addResponder(() -> seen.add(Lifecycle.gLauncherIntent.mIntent));
		assertEquals(List.of(), seen);

		UnityPlayerLifecycleActivity game = Host.start();
		// Starting the game runs the responder once, with mIntent set to the game's intent.
		assertEquals(List.of(game.getIntent()), seen);

		Lifecycle.gLauncherIntent.addResponder(() -> seen.add(null));
		// A responder added after the start runs at once.
		assertEquals(2, seen.size());
	}

	@Test
	public void nativePluginActorGetsTriggerCodesAndCallbacksReachNative() throws Exception
	{
		Host.start();
		// Each handle gets triggers 0, 2 and 4 as its actor registers, in call order, and the
		// plugin loader is marked loaded.
		SimpleNativeLifecycleActor actor = GameHost.startNativePlugin(7);
		GameHost.startNativePlugin(8);
		assertTrue((Boolean) Host.field(UnityPluginLoader.class, "loaded"));
		assertEquals(Arrays.asList("trigger 7 0", "trigger 7 2", "trigger 7 4", "trigger 8 0", "trigger 8 2", "trigger 8 4"), NativePlugin.calls);

		NativePlugin.calls.clear();
		GameHost.callPrivate(SimpleNativeLifecycleActor.class, actor, "unregisterActor");
		// Unregistering sends the opposite triggers in reverse order: 5, 3, then 1.
		assertEquals(Arrays.asList("trigger 7 5", "trigger 7 3", "trigger 7 1"), NativePlugin.calls);

		NativePlugin.calls.clear();
		// NativeCallback is private, so it is built by reflection. Running it passes its long to
		// the native method, which the stub records.
		Constructor<?> callback = Class.forName("com.welletec.fatapptrunk.UnityPluginLoader$NativeCallback")
			.getDeclaredConstructor(long.class);
		callback.setAccessible(true);
		((Runnable) callback.newInstance(42L)).run();
		assertEquals(List.of("callback 42"), NativePlugin.calls);
	}
}
