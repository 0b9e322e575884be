package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Google sign-in client: the sign-in screen's intent, silent sign-in that answers
 * the current account or fails, and sign-out that clears it.
 */
public class GoogleSignInClient
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public Intent getSignInIntent()
	{
		return new Intent(ACTION_SIGN_IN);
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		if (GoogleSignIn.account == null)
			return Task.forException(new ApiException(4, "Sign-in required"));
		return Task.forResult(GoogleSignIn.account);
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.account = null;
		return Task.forResult(null);
	}
}
