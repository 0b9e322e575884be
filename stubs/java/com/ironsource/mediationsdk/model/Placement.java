package com.ironsource.mediationsdk.model;

/**
 * Stand-in for an ironSource placement with its reward.
 */
public class Placement
{
	private final String name;
	private final String rewardName;
	private final double rewardAmount;

	public Placement(String name, String rewardName, double rewardAmount)
	{
		this.name = name;
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getRewardName()
	{
		return rewardName;
	}

	public double getRewardAmount()
	{
		return rewardAmount;
	}

	@Override
	public String toString()
	{
		return name + ":" + rewardName + ":" + rewardAmount;
	}
}
