package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view. The engine itself is not rebuilt: the view shows
 * nothing, and UnitySendMessage logs each message and keeps it as "object.method:value".
 */
public class UnityPlayer extends View
{
	public static final List<String> messages = new ArrayList<>();

	public UnityPlayer(Context context)
	{
		super(context);
	}

	public static synchronized void UnitySendMessage(String gameObject, String method, String value)
	{
		String message = gameObject + "." + method + ":" + value;
		Log.i("Unity", message);
		messages.add(message);
	}
}
