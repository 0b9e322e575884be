/*
 * Relays lifecycle events to native code identified by a handle. The constructor, registerActor
 * and unregisterActor are private and marked @Keep; registerActor adds this actor to
 * Lifecycle.gActors and unregisterActor removes it. Each of the six overridden callbacks passes
 * the handle and a fixed trigger code to the native method a, using the codes listed beside its
 * declaration. Other callbacks keep DefaultLifecycleActor's behaviour.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.DefaultLifecycleActor;

/**
 * Forwards basic lifecycle events to a native handle.
 */
public class SimpleNativeLifecycleActor extends DefaultLifecycleActor
{
    private final long nativeHandle;

    @Keep
    private SimpleNativeLifecycleActor(long handle)
    {
        this.nativeHandle = handle;
    }

    @Keep
    private void registerActor()
    {
        Lifecycle.gActors.addActor(this);
    }

    // Trigger codes: 0 create, 1 destroy, 2 start, 3 stop, 4 resume, 5 pause.
    private static native void a(
        long handle, int trigger);

    @Keep
    private void unregisterActor()
    {
        Lifecycle.gActors.removeActor(this);
    }

    @Override
    public void onCreate(Bundle saved)
    {
        a(nativeHandle, 0);
    }

    @Override
    public void onDestroy()
    {
        a(nativeHandle, 1);
    }

    @Override
    public void onPause()
    {
        a(nativeHandle, 5);
    }

    @Override
    public void onResume()
    {
        a(nativeHandle, 4);
    }

    @Override
    public void onStart()
    {
        a(nativeHandle, 2);
    }

    @Override
    public void onStop()
    {
        a(nativeHandle, 3);
    }
}
