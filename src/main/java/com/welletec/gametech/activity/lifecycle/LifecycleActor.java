/*
 * Declares one abstract callback for each Activity lifecycle event, for implementations that
 * receive forwarded events.
 */
package com.welletec.gametech.activity.lifecycle;

import android.content.Intent;
import android.os.Bundle;

public abstract class LifecycleActor {
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	/**
	 * The result reports whether the press was handled; the multiplexing actor stops at the first
	 * actor that returns true.
	 */
	public abstract boolean onBackPressed();
	public abstract void onCreate(Bundle savedInstanceState);
	public abstract void onDestroy();
	public abstract void onPause();
	public abstract void onRestart();
	public abstract void onRestoreInstanceState(Bundle savedInstanceState);
	public abstract void onResume();
	public abstract void onSaveInstanceState(Bundle savedInstanceState);
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onWindowFocusChanged(boolean hasFocus);
}
