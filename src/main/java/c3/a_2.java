package c3;

/**
 * The code's hidden resource class: its field is the id of the sign-in error string.
 */
public final class a_2
{
	/**
	 * Read from R, so the id follows the generated resource table.
	 */
	public static final int a = com.welletec.app.R.string.a_2_a;
}
