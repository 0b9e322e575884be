package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games leaderboards client: keeps each leaderboard's best score.
 */
public class LeaderboardsClient
{
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD));
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
	}

	public void submitScore(String leaderboardId, long score, String scoreTag)
	{
		// Keeps the higher score locally and ignores scoreTag; Play Games submits scores to its
		// servers.
		Games.scores.merge(leaderboardId, score, Math::max);
	}
}
