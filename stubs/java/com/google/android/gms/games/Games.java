package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games server, which is not rebuilt: an in-memory one. The example or a
 * test defines the achievements; the clients keep unlocks, steps and each leaderboard's scores.
 */
public final class Games
{
	public static final Map<String, Achievement> achievements = new LinkedHashMap<>();
	public static final Map<String, Long> scores = new HashMap<>();

	public static void defineAchievement(String id, int type, int totalSteps)
	{
		achievements.put(id, new Achievement(id, type, totalSteps));
	}

	/**
	 * The activity and account are ignored here, unlike Play Games.
	 */
	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
	{
		return new LeaderboardsClient();
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
	{
		return new PlayersClient(account);
	}
}
