package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in options; the stand-in's sign-in takes none.
 */
public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	public static class Builder
	{
		private final GoogleSignInOptions options;

		public Builder(GoogleSignInOptions options)
		{
			this.options = options;
		}

		public GoogleSignInOptions build()
		{
			return options;
		}
	}
}
