package d2;

/**
 * Stand-in for the Facebook SDK's settings class, under the code's hidden name for it: Z keeps
 * the automatic app-event logging flag.
 */
public final class v_2
{
	public static boolean autoLogAppEventsEnabled;

	public static void Z(boolean enabled)
	{
		autoLogAppEventsEnabled = enabled;
	}
}
