/*
 * Loads the native plugin library once, guarded by the loaded flag. NativeCallback stores a native
 * reference, and running it calls the native method a with that reference.
 */
package com.welletec.fatapptrunk;

import androidx.annotation.Keep;

public class UnityPluginLoader
{
    @Keep
    private static long nativeContext;

    private static boolean loaded;

    @Keep
    private static void loadNativeLibrary()
    {
        if (!loaded)
        {
			System.loadLibrary("fatapptrunk-unityplugin");
            loaded = true;
        }
    }

    @Keep
    static class NativeCallback implements Runnable
    {
        private static native void a(long mContext);

        final long mReference;

        NativeCallback(long reference)
        {
            this.mReference = reference;
        }

        @Override
        public void run()
        {
            a(mReference);
        }
    }
}
