/*
 * Gives each lifecycle callback it overrides an empty body and gives onBackPressed an answer of
 * false. A subclass then overrides only the events it follows and inherits these defaults for the
 * rest.
 */
package com.welletec.gametech.activity.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * A LifecycleActor whose callbacks do nothing, for actors that follow only some events.
 */
public class DefaultLifecycleActor extends LifecycleActor {
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override
	public boolean onBackPressed() { return false; }
	@Override
	public void onCreate(Bundle savedInstanceState) {}
	@Override
	public void onDestroy() {}
	@Override
	public void onPause() {}
	@Override
	public void onRestart() {}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {}
	@Override
	public void onResume() {}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {}
	@Override
	public void onStart() {}
	@Override
	public void onStop() {}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {}
}
