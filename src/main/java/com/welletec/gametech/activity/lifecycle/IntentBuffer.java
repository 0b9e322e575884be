/*
 * Holds an intent and a list of responders. A responder added after the intent is set runs at once
 * on the calling thread; otherwise it is only stored.
 */
package com.welletec.gametech.activity.lifecycle;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class IntentBuffer {
    public List<Runnable> mResponders = new ArrayList<>();
    public Intent mIntent;

    public void addResponder(@NonNull Runnable responder) {
        mResponders.add(responder);
        if (null != mIntent) {
            responder.run();
        }
    }

    public void removeResponder(@NonNull Runnable responder) {
        mResponders.remove(responder);
    }
}
