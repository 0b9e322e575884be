package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdSettings: keeps the data-processing options.
 */
public final class AdSettings
{
	/**
	 * Readable by tests; the real SDK exposes none.
	 */
	public static String[] dataProcessingOptions;
	public static int country;
	public static int state;

	public static void setDataProcessingOptions(String[] options)
	{
		setDataProcessingOptions(options, 0, 0);
	}

	public static void setDataProcessingOptions(String[] options, int country, int state)
	{
		dataProcessingOptions = options;
		AdSettings.country = country;
		AdSettings.state = state;
	}
}
