package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Stand-in for the Play Games achievements client, over the in-memory server in Games.
 */
public class AchievementsClient
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public Task<Intent> getAchievementsIntent()
	{
		return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
	}

	/**
	 * forceReload is ignored here: every load reads the in-memory map in Games, while Play Games
	 * may answer from a cache.
	 */
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
	{
		return Task.forResult(new AnnotatedData<>(
			new AchievementBuffer(new ArrayList<>(Games.achievements.values()))));
	}

	public void unlock(String id)
	{
		Games.achievements.get(id).unlocked = true;
	}

	public void setSteps(String id, int steps)
	{
		Achievement achievement = Games.achievements.get(id);
		achievement.currentSteps = Math.max(achievement.currentSteps, Math.min(steps, achievement.getTotalSteps()));
		achievement.unlocked = achievement.currentSteps == achievement.getTotalSteps();
	}
}
