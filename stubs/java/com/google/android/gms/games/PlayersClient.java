package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games players client: the current player is made from the account.
 */
public class PlayersClient
{
	private final GoogleSignInAccount account;

	PlayersClient(GoogleSignInAccount account)
	{
		this.account = account;
	}

	public Task<Player> getCurrentPlayer()
	{
		return Task.forResult(new Player(account));
	}
}
