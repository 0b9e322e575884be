package com.google.android.gms.games.achievement;

/**
 * Stand-in for a Play Games achievement on the in-memory server: id, type and total steps, with
 * its progress.
 */
public class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String id;
	private final int type;
	private final int totalSteps;
	public int currentSteps;
	public boolean unlocked;

	public Achievement(String id, int type, int totalSteps)
	{
		this.id = id;
		this.type = type;
		this.totalSteps = totalSteps;
	}

	public String getAchievementId()
	{
		return id;
	}

	public int getType()
	{
		return type;
	}

	public int getTotalSteps()
	{
		return totalSteps;
	}
}
