package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play Games' achievement buffer: the loaded achievements.
 */
public class AchievementBuffer implements Iterable<Achievement>
{
	private final List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements)
	{
		this.achievements = achievements;
	}

	public void release()
	{
		// Empties the constructor's own list, not a copy.
		achievements.clear();
	}

	@Override
	public Iterator<Achievement> iterator()
	{
		return achievements.iterator();
	}
}
