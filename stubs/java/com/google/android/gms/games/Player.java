package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for a Play Games player, made from the signed-in account; its icon is the account's
 * photo, when set.
 */
public class Player
{
	private final GoogleSignInAccount account;

	Player(GoogleSignInAccount account)
	{
		this.account = account;
	}

	public String getPlayerId()
	{
		return account.getId();
	}

	public String getDisplayName()
	{
		return account.getDisplayName();
	}

	public boolean hasIconImage()
	{
		return account.getPhotoUrl() != null;
	}

	public Uri getIconImageUri()
	{
		return account.getPhotoUrl();
	}
}
