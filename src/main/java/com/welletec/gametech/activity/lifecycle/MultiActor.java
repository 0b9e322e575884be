package com.welletec.gametech.activity.lifecycle;

/**
 * Multiplexes the Lifecycle to add and remove actors from Lifecycle Actor instances.
 * As the Activity lifecycle should only happen on a single thread, operations should only
 * happen on one thread at a time.
 */
public interface MultiActor {
	/**
	 * Adds an actor to the list of actors.
	 * Calls out with historical lifecycle methods up to onResume if not already paused.
	 *
	 * @param actor Actor to receive lifecycle events.
	 */
	void addActor(LifecycleActor actor);

	/**
	 * Removes an actor from the list of actors.
	 * Makes calls out to current historical lifecycle method to unwind lifecycle before remove.
	 *
	 * @param actor Actor that should no longer receive lifecycle events.
	 */
	void removeActor(LifecycleActor actor);

	/**
	 * Returns the LifecycleActor to set on an Activity.
	 *
	 * @return Actor to throw lifecycle events at.
	 */
	LifecycleActor getAgent();
}
