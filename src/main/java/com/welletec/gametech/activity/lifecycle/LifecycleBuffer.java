/*
 * Records which lifecycle stage an activity has reached and forwards events to a delegate only
 * while it is ready. Flags updated on each event let preconditionMet replay create, focus,
 * restart, start and resume to the delegate, and let preconditionBroken unwind it with pause,
 * stop, focus loss and destroy. Agency fans each event out to a list of actors and owns a buffer
 * whose delegate is itself. getAgent hands callers that buffer, so a newly added actor is replayed
 * up to the current stage and a removed one is unwound. For the global collection only, each
 * Agency entry stores an AccessRecord and throws if the previous one was never cleared.
 */
package com.welletec.gametech.activity.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.welletec.gametech.activity.Lifecycle;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lifecycle methods may be called before preconditions are met. This LifecycleActor collects
 * lifecycle events until preconditions are met, then forwards them to its delegate.
 */
public class LifecycleBuffer extends LifecycleActor {
	private final LifecycleActor delegate;

	private boolean created;
	/**
	 * Bundle from the latest onCreate, kept only while not ready so a later replay can pass it; it
	 * is null once delivered.
	 */
	private Bundle savedState;
	private boolean focused;
	/**
	 * True only between onRestart and the next onStop, which clears it.
	 */
	private boolean restarted;
	private boolean started;
	private boolean resumed;
	/**
	 * Gate for forwarding: false until preconditionMet, and false again after preconditionBroken.
	 */
	private boolean ready;

	public LifecycleBuffer(LifecycleActor delegate) {
		this.delegate = delegate;
	}

	/**
	 * Replays the past lifecycle events through the given LifecycleActor.
	 * Does not set the delegate of the LifecycleBuffer.
	 * <p>Intended for use by multiplexers that actively manage the set of Actors.
	 *
	 * @param actor actor to receive past events
	 */
	private void replayCreated(LifecycleActor actor) {
		if (!created)
			return;

		actor.onCreate(savedState);
		// Focus is replayed right after create, before restart and start, and only when it is
		// true.
		if (focused)
			actor.onWindowFocusChanged(focused);
		if (restarted)
			actor.onRestart();
		if (started) {
			actor.onStart();
			// Resume sits inside the started branch, so a resumed flag without started produces no
			// call.
			if (resumed)
				actor.onResume();
		}
	}

	/**
	 * Unwinds the lifecycle up to and inclusive of onCreate
	 */
	private void unwindCreated(LifecycleActor actor) {
		if (!created)
			return;

		// Unwinding reverses the replay: pause only if started and resumed, then stop, then focus
		// loss if focused, then destroy.
		if (started) {
			if (resumed)
				actor.onPause();
			actor.onStop();
		}
		if (focused)
			actor.onWindowFocusChanged(false);
		actor.onDestroy();
	}

	// region LifecycleActor

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive while not ready are dropped, not buffered; restore and save instance
		// state behave the same way.
		if (ready) {
			delegate.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onBackPressed() {
		if (ready) {
			return delegate.onBackPressed();
		}
		// Before ready, the press is reported as unhandled.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		created = true;
		// The bundle is stored even when forwarded and cleared right after, so only an unready
		// buffer keeps it.
		savedState = savedInstanceState;
		if (ready) {
			delegate.onCreate(savedInstanceState);
			savedState = null;
		}
	}

	@Override
	public void onDestroy() {
		// Only created is reset here; the other flags keep their last values.
		created = false;
		if (ready) {
			delegate.onDestroy();
		}
		savedState = null;
	}

	@Override
	public void onPause() {
		resumed = false;
		if (ready) {
			delegate.onPause();
		}
	}

	@Override
	public void onRestart() {
		restarted = true;
		if (ready) {
			delegate.onRestart();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (ready) {
			delegate.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		resumed = true;
		if (ready) {
			delegate.onResume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (ready) {
			delegate.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStart() {
		started = true;
		if (ready) {
			delegate.onStart();
		}
	}

	@Override
	public void onStop() {
		// Stop also clears restarted, so a later replay issues onRestart only if a new onRestart
		// has arrived.
		started = restarted = false;
		if (ready) {
			delegate.onStop();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		focused = hasFocus;
		if (ready) {
			delegate.onWindowFocusChanged(hasFocus);
		}
	}

	// endregion

	/**
	 * Records that a precondition has broken.
	 * Unwinds lifecycle as necessary.
	 */
	public void preconditionBroken() {
		if (!ready)
			return;
		// ready is cleared before unwinding, so any event that arrives during the unwind is
		// recorded but not forwarded.
		ready = false;

		unwindCreated(delegate);
	}

	/**
	 * Releases all buffered events through the delegate LifecycleActor.
	 * <p>Intended for use by multiplexers using a LifecycleActor to coordinate agents.
	 */
	public void preconditionMet() {
		if (!ready) {
			ready = true;
			// The replay runs only on the change to ready; repeated calls only clear the bundle.
			replayCreated(delegate);
		}
		// the saved instance state is no longer kept for later replays
		savedState = null;
	}

	/**
	 * When set, logs modifications to the set of registered actors
	 */
	public static boolean LogMonitoredMultiActorModification = false;

	/**
	 * Creates an interface for altering a multi-LifecycleActor agent.
	 *
	 * @return An interface for altering a multi-LifecycleActor agent
	 */
	public static MultiActor NewMultiActor() {
		// Each call returns a new Agency with its own buffer, actor list and access record.
		return new Agency();
	}

	/**
	 * Agency contains a set of LifecycleActors.
	 * <p>Intended for use by package-external callers during the activity lifecycle to:</p>
	 * <p>* Allow multiple actors to respond to activity lifecycle events.</p>
	 */
	private static class Agency extends LifecycleActor implements MultiActor {
		LifecycleBuffer buffer;
		private ArrayList<LifecycleActor> actors = new ArrayList<>();
		/**
		 * Holds the record of the entry now in progress, or null when no call is active.
		 */
		private AtomicReference<AccessRecord> accessRecord = new AtomicReference<>();

		Agency() {
			// The buffer's delegate is this Agency, so events sent to getAgent are recorded there
			// first and then fanned out here.
			buffer = new LifecycleBuffer(this);
			// Nothing is recorded yet, so this only marks the buffer ready and every later event
			// passes straight through.
			buffer.preconditionMet();
		}

		private void clearAccess() {
			// Instances other than the global collection skip all access tracking.
			if (isNotGlobal()) {
				return;
			}
			accessRecord.set(null);
		}

		private AccessRecord recordAccess(Throwable throwable, LifecycleActor actor) {
			if (isNotGlobal()) {
				return null;
			}

			AccessRecord record = new AccessRecord(throwable);

			// Logging happens only for add and remove, the calls that pass an actor, and only
			// while the static flag is set.
			if (LogMonitoredMultiActorModification) {
				if (actor != null) {
					Log.i("LifecycleMultiActor", record.describeModification(actor));
				}
			}

			// getAndSet installs the new record and returns the previous one; a non-null previous
			// record means an earlier call has not yet reached clearAccess.
			return accessRecord.getAndSet(record);
		}

		@Override
		public void addActor(LifecycleActor actor) {
			AccessRecord record = recordAccess(new Throwable(), actor);

			if (record != null) {
				// The message names the threads involved, and the cause is the earlier entry's
				// throwable, whose stack shows where that call began. For example, an actor that
				// calls addActor from its own onResume on the same thread fails with the
				// same-thread message.
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			// contains uses equals, so an equal actor counts as a duplicate.
			if (actors.contains(actor))
				throw new RuntimeException("Actor already registered");
			actors.add(actor);
			// The actor joins the list first and is then brought up to the recorded stage. This
			// Agency's buffer drops its bundle as soon as onCreate is forwarded, so the replayed
			// onCreate gets null, followed by focus, restart, start and resume as recorded.
			buffer.replayCreated(actor);

			clearAccess();
		}

		// region LifecycleActor

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onActivityResult(requestCode, resultCode, data);
			}

			clearAccess();
		}

		@Override
		public boolean onBackPressed() {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				// The first actor in addition order that returns true ends the loop, and later
				// actors never see the press.
				if (actor.onBackPressed()) {
					clearAccess();
					return true;
				}
			}

			clearAccess();

			return false;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onCreate(savedInstanceState);
			}

			clearAccess();
		}

		@Override
		public void onDestroy() {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onDestroy();
			}

			clearAccess();
		}

		@Override
		public void onPause() {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onPause();
			}

			clearAccess();
		}

		@Override
		public void onRestart() {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onRestart();
			}

			clearAccess();
		}

		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onRestoreInstanceState(savedInstanceState);
			}

			clearAccess();
		}

		@Override
		public void onResume() {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onResume();
			}

			clearAccess();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onSaveInstanceState(outState);
			}

			clearAccess();
		}

		@Override
		public void onStart() {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onStart();
			}

			clearAccess();
		}

		@Override
		public void onStop() {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onStop();
			}

			clearAccess();
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			AccessRecord record = recordAccess(new Throwable(), null);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			for (LifecycleActor actor : actors) {
				actor.onWindowFocusChanged(hasFocus);
			}

			clearAccess();
		}

		// endregion

		@Override
		public void removeActor(LifecycleActor actor) {
			AccessRecord record = recordAccess(new Throwable(), actor);

			if (record != null) {
				throw new RuntimeException(record.describeAccess(), record.throwable);
			}

			// ArrayList.remove(Object) returns false when no equal element exists, and that
			// becomes the exception below.
			if (!actors.remove(actor))
				throw new RuntimeException("Actor was not registered");
			// Unwinding comes after removal, so the removed actor gets pause, stop, focus loss and
			// destroy for the recorded stage while no longer in the list.
			buffer.unwindCreated(actor);

			clearAccess();
		}

		@Override
		public LifecycleActor getAgent() {
			return buffer;
		}

		private boolean isNotGlobal() {
			if (this == Lifecycle.gActors) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Records invocation of a critical section to an Actors collection
	 */
	private static class AccessRecord {
		long threadId;
		@NonNull
		String threadName;
		/**
		 * Created at the entry point; its stack trace serves as the cause of a later failure and
		 * feeds the modification log.
		 */
		Throwable throwable;

		AccessRecord(@NonNull Throwable throwable) {
			Thread thread = Thread.currentThread();
			// Thread identity captured at entry lets describeAccess tell same-thread reentry apart
			// from a call on another thread.
			threadId = thread.getId();
			threadName = thread.getName();
			this.throwable = throwable;
		}

		@NonNull
		String describeAccess() {
			Thread thread = Thread.currentThread();
			long id = thread.getId();
			if (id == threadId) {
				return String.format(Locale.ROOT, "Concurrent access detected on current thread "
					+ "#%d %s", threadId, threadName);
			}
			else {
				return String.format(Locale.ROOT, "Concurrent access on thread #%d %s detected"
					+ " by thread #%d %s", threadId, threadName, id, thread.getName());
			}
		}

		@NonNull
		String describeModification(LifecycleActor actor) {
			StringBuilder stack = new StringBuilder();
			int i = 0;
			for (StackTraceElement trace : throwable.getStackTrace()) {
				// Keeps at most the top four frames (indices 0 to 3), one per line; frame 0 is the
				// addActor or removeActor call that created the throwable.
				if (i <= 3) {
					if (i > 0)
						stack.append("\n");
					stack.append(trace.toString());
				}
				else {
					break;
				}
				++i;
			}

			Thread thread = Thread.currentThread();

			return String.format(Locale.ROOT, "Modification on thread "
				+ "#%d %s, actor %s, from \n%s", thread.getId(), thread.getName(),
				actor.toString(), stack);
		}
	}
}
