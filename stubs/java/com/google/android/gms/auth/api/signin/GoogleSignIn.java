package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in, a service that is not rebuilt: it keeps the signed-in account, and
 * the sign-in screen's activity result carries either an account or a status code (12501 for
 * cancelled). resultIntent builds that result, as the sign-in screen would.
 */
public final class GoogleSignIn
{
	static GoogleSignInAccount account;

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return account;
	}

	/**
	 * The options are ignored here, unlike Play services, which builds the client for them.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		if (data == null || !data.hasExtra("id"))
		{
			int status = data == null ? 12501 : data.getIntExtra("status", 8);
			String message = data == null ? null : data.getStringExtra("message");
			return Task.forException(new ApiException(status, message));
		}
		String photo = data.getStringExtra("photo");
		account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
			photo == null ? null : Uri.parse(photo));
		return Task.forResult(account);
	}

	public static Intent resultIntent(GoogleSignInAccount signedIn)
	{
		Intent intent = new Intent().putExtra("id", signedIn.getId())
			.putExtra("name", signedIn.getDisplayName());
		if (signedIn.getPhotoUrl() != null)
			intent.putExtra("photo", signedIn.getPhotoUrl().toString());
		return intent;
	}

	public static Intent resultIntent(int statusCode, String message)
	{
		return new Intent().putExtra("status", statusCode).putExtra("message", message);
	}
}
