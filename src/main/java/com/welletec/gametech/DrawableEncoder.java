/*
 * Converts a Drawable to a Base64 PNG string on one background thread, and keeps a list of
 * subscribers for each owner object while they wait for a result. encodeAsync queues
 * encodeDrawable, which calls its callback on the executor thread. register, unregister and
 * dispatch maintain the owner lists, and dispatch removes an owner's list before notifying it.
 */
package com.welletec.gametech;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class DrawableEncoder {
    static Executor executor = Executors.newSingleThreadExecutor();

    static abstract class Subscriber {
        final Callback callback;
        Subscriber(Callback callback) {
            this.callback = callback;
        }
    }

    private static final Map<Object, List<Subscriber>> listeners = new HashMap<>();

    interface Callback {
        void onEncoded(@NonNull String base64);
    }

    static boolean register(@NonNull Object owner, @NonNull Subscriber subscriber) {
        List<Subscriber> list = listeners.computeIfAbsent(owner, DrawableEncoder::createList);
        list.add(subscriber);
        // True only when this subscriber is the owner's first, e.g. the list was absent or empty
        // and now holds one entry.
        return (list.size() == 1);
    }

    static void unregister(@NonNull Object owner, @NonNull Subscriber subscriber) {
        List<Subscriber> list = listeners.get(owner);
        if (list != null) {
            list.remove(subscriber);
            if (list.size() == 0) {
                listeners.remove(owner);
            }
        }
    }

    static void dispatch(@NonNull Object owner, @NonNull String base64) {
        List<Subscriber> list = listeners.get(owner);
        if (list != null) {
            // Removing the entry first means each subscriber is called at most once; later
            // dispatches for this owner do nothing until someone registers again.
            listeners.remove(owner);
            for (Subscriber listener : list) {
                listener.callback.onEncoded(base64);
            }
        }
    }

    private static void encodeDrawable(@NonNull Drawable drawable, @NonNull Callback callback) {
        Bitmap bitmap;
        if (drawable instanceof  BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        else {
            // Any other drawable is drawn at its intrinsic size into a new ARGB_8888 bitmap.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
            drawable.draw(canvas);
        }

        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             Base64OutputStream base64 = new Base64OutputStream(out, Base64.NO_WRAP)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, base64);
            // Closing the Base64 stream writes its last encoded bytes into out, so it must happen
            // before out is read.
            base64.close();
            callback.onEncoded(out.toString("UTF-8"));
        }
        catch (IOException e) {
            // On failure the callback is never called.
            e.printStackTrace();
        }
    }

    static void encodeAsync(@NonNull final Drawable drawable, @NonNull final Callback callback) {
        executor.execute(() -> DrawableEncoder.encodeDrawable(drawable, callback));
    }

    private static List createList(Object key) {
        return new LinkedList<>();
    }
}
