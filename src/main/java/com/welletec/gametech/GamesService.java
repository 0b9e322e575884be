/*
 * Keeps the Google Play Games session as the singleton instance, and its entry points synchronize
 * on it. GameServicesBridge's actor installs a SignInController and an AuthCallback and calls
 * onSignedIn or onSignedOut. onSignedIn creates the achievements, leaderboards and players
 * clients, loads the current player and its icon, loads achievement step counts once per process,
 * and replays any UI request queued while signed out. The achievement and score calls check the
 * controller, the clients and the last signed-in account, then submit and return a message for
 * Unity, or null or an empty string when nothing was sent.
 */
package com.welletec.gametech;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welletec.gametech.activity.Lifecycle;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class GamesService
{
	interface AuthCallback
	{
		void onAuthenticated(String message);
	};

	interface SignInController
	{
		void signIn();
		void signOut();
	};

	/**
	 * An inner class, so startLoad can reach the outer instance's imageManager and imageListener.
	 * Requests for the same icon URI register with DrawableEncoder, and only a request whose
	 * register call returns true starts the image load.
	 */
	class PlayerIconRequest extends DrawableEncoder.Subscriber
	{
		// Key under which requests for the same icon are grouped.
		final Uri iconUri;

		PlayerIconRequest(DrawableEncoder.Callback callback, Player player)
		{
			super(callback);

			if (player.hasIconImage())
			{
				this.iconUri = player.getIconImageUri();
			}
			else
			{
				this.iconUri = null;
			}
		}

		void cancelLoad()
		{
			if (this.iconUri != null)
			{
				DrawableEncoder.unregister(this.iconUri, this);
			}
		}

		void startLoad()
		{
			if (this.iconUri != null)
			{
				if (DrawableEncoder.register(this.iconUri, this))
				{
					// This request is the first in the queue to attempt to load the image.
					imageManager.loadImage(imageListener, this.iconUri);
				}
			}
			else
			{
				this.callback.onEncoded(null);
			}
		}
	}

	/**
	 * Shared by all icon loads. A loaded drawable is encoded asynchronously and the result is
	 * dispatched by URI to the registered requests.
	 */
	private static class AvatarImageListener implements ImageManager.OnImageLoadedListener
	{
		@Override
		public void onImageLoaded(final Uri uri, Drawable drawable, boolean isRequestedDrawable)
		{
			// When the drawable is not the requested image, the requests receive null instead of
			// an encoding.
			if (isRequestedDrawable)
			{
				DrawableEncoder.Callback callback = new DrawableEncoder.Callback()
				{
					@Override
					public void onEncoded(String encoded)
					{
						DrawableEncoder.dispatch(uri, encoded);
					}
				};

				DrawableEncoder.encodeAsync(drawable, callback);
			}
			else
			{
				DrawableEncoder.dispatch(uri, null);
			}
		}
	};

	private final AvatarImageListener imageListener = new AvatarImageListener();

	/**
	 * Static, so an achievements load in flight or a filled cache outlives sign-out; achievements
	 * load once per process.
	 */
	private static Task<AnnotatedData<AchievementBuffer>> achievementsLoadTask = null;
	/**
	 * Identifies the one player request whose result is still wanted; replacing or clearing it
	 * makes onPlayerLoaded ignore older results.
	 */
	private static Task<Player> currentPlayerTask = null;

    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private PlayersClient playersClient;

    private AuthCallback authCallback;
    private SignInController signInController;

    private ImageManager imageManager;
    private PlayerIconRequest iconLoader;

    private boolean pendingAchievementsShow;
    private boolean pendingLeaderboardShow;
    private String pendingLeaderboardId;

    /**
     * Maps each achievement ID to its total steps, with 0 for non-incremental achievements. It is
     * null until the first load succeeds, and unlockOrUpdateAchievement submits nothing while it
     * is null.
     */
    private static Map<String, Integer> cachedSteps;

    static final GamesService instance = new GamesService();

    // synchronized(this)
    private void showAchievements()
    {
		achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
		{
			@Override
			public void onSuccess(Intent intent)
			{
				if (signInController != null)
				{
					Lifecycle.gActivity.startActivityForResult(intent, 262154);
				}
			}
		});
    }

    // synchronized(this)
    private void showLeaderboard(String leaderboardId)
    {
		Task<Intent> intentTask;
		if (leaderboardId == null)
		{
			intentTask = leaderboardsClient.getAllLeaderboardsIntent();
		}
		else
		{
			intentTask = leaderboardsClient.getLeaderboardIntent(leaderboardId);
		}
		intentTask.addOnSuccessListener(new OnSuccessListener<Intent>()
		{
			@Override
			public void onSuccess(Intent intent)
			{
				if (signInController != null)
				{
					Lifecycle.gActivity.startActivityForResult(intent, 262155);
				}
			}
		});
    }

    private void cancelIconLoad()
    {
	    if (iconLoader != null)
	    {
	    	iconLoader.cancelLoad();
	    	iconLoader = null;
		}
    }

    /**
     * Leaves cachedSteps and the achievements load alone, so they survive sign-out; a player
     * request still running is dropped.
     */
    private void resetState()
    {
	    cancelIconLoad();
	    currentPlayerTask = null;

	    achievementsClient = null;
		leaderboardsClient = null;
		playersClient = null;

		pendingAchievementsShow = false;
	    pendingLeaderboardShow = false;
	    pendingLeaderboardId = null;
    }

    private synchronized void onPlayerLoaded(Task<Player> sourceTask, Player player)
    {
	    if (currentPlayerTask != sourceTask)
	    {
	    	// Player's signed in state changed under us.
	    	return;
		}

		final String playerId = player.getPlayerId();
		final String playerName = player.getDisplayName();

		iconLoader = instance.new PlayerIconRequest(new DrawableEncoder.Callback()
		{
			@Override
			public void onEncoded(String encodedIcon)
			{
				// String concatenation turns a null icon into the text null, so a player without
				// an icon yields ID,Name,null.
				String message  = playerId + "," + playerName + "," + encodedIcon;
				if (authCallback != null)
				{
					authCallback.onAuthenticated(message);
				}
				iconLoader = null;
			}
		}, player);
	    iconLoader.startLoad();
    }

    /**
     * Runs when the request completes, whether it succeeded or failed, and clears the slot only if
     * no newer request has replaced it.
     */
    private synchronized void clearPlayerTask(Task<Player> sourceTask)
    {
	    if (currentPlayerTask == sourceTask)
	    {
	    	currentPlayerTask = null;
	    }
    }

	// synchronized(this)
    private void loadCurrentPlayer()
    {
		// Cancels the previous icon load and makes this task current, so onPlayerLoaded drops the
		// result of any earlier request.
		cancelIconLoad();

        final Task<Player> playerTask = playersClient.getCurrentPlayer();
        currentPlayerTask = playerTask;
		playerTask.addOnSuccessListener(new OnSuccessListener<Player>()
		{
			@Override
			public void onSuccess(Player player)
			{
				onPlayerLoaded(playerTask, player);
			}
		}).addOnCompleteListener(new OnCompleteListener<Player>()
		{
			@Override
			public void onComplete(Task<Player> task)
			{
				clearPlayerTask(task);
			}
		});
    }

	// synchronized(this)
	private void loadAchievements()
	{
		// load(false) accepts a cached result. The buffer is read into cachedSteps and released.
		// The task field is cleared on completion, so after a failed load the next onSignedIn
		// tries again.
		achievementsLoadTask = achievementsClient.load(false).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>()
		{
			@Override
			public void onSuccess(AnnotatedData<AchievementBuffer> data)
			{
				AchievementBuffer achievementBuffer = data.get();
				if (achievementBuffer == null)
				{
					return;
				}

				GamesService.cachedSteps = new HashMap<String, Integer>();
				for (Achievement achievement : achievementBuffer)
				{
					// For example, an incremental achievement with 50 total steps stores 50, while
					// an unlock-only achievement stores 0, which unlockOrUpdateAchievement treats
					// as unlock at 100 percent.
					int totalSteps = achievement.getType() == Achievement.TYPE_INCREMENTAL ? achievement.getTotalSteps() : 0;
					GamesService.cachedSteps.put(achievement.getAchievementId(), totalSteps);
				}
				achievementBuffer.release();
			}
		}).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>()
		{
			@Override
			public void onComplete(Task<AnnotatedData<AchievementBuffer>> task)
			{
				achievementsLoadTask = null;
			}
		});
	}

    synchronized void signIn()
    {
		if (signInController != null)
		{
			signInController.signIn();
		}
    }

    synchronized void signOut()
    {
		if (signInController != null)
		{
			signInController.signOut();
		}
    }

	synchronized void onSignedIn(GoogleSignInAccount account)
	{
		if (signInController != null)
		{
			achievementsClient = Games.getAchievementsClient(Lifecycle.gActivity, account);
			leaderboardsClient = Games.getLeaderboardsClient(Lifecycle.gActivity, account);
			playersClient = Games.getPlayersClient(Lifecycle.gActivity, account);

			loadCurrentPlayer();

			// Achievement steps load once per process, and the load is skipped when steps are
			// already cached or a load is in flight.
			if (cachedSteps == null && achievementsLoadTask == null)
			{
				loadAchievements();
			}

			if (pendingAchievementsShow)
			{
				pendingAchievementsShow = false;
				showAchievements();
			}

			if (pendingLeaderboardShow)
			{
				String leaderboardId = pendingLeaderboardId;
				pendingLeaderboardShow = false;
				pendingLeaderboardId = null;
				showLeaderboard(leaderboardId);
			}
		}
	}

    synchronized void onSignedOut()
    {
    	resetState();
    }

    synchronized void setAuthCallback(AuthCallback callback)
    {
		authCallback = callback;
    }

    /**
     * A null controller tears down all session state and the image manager. A non-null controller
     * creates the image manager only if none exists and keeps it across later installs.
     */
    synchronized void setSignInController(SignInController controller)
    {
		signInController = controller;
	    if (controller == null)
	    {
		    resetState();

		    imageManager = null;
	    }
	    else if (imageManager == null)
	    {
		    imageManager = ImageManager.create(Lifecycle.gActivity);
	    }
    }

    synchronized void showAchievementsUi()
    {
		if (signInController == null)
		{
			return;
		}

		// Without a signed-in client, sign in first and show once signed in.
		if (achievementsClient != null && isSignedIn())
		{
			showAchievements();
		}
		else
		{
			pendingAchievementsShow = true;
			signInController.signIn();
		}
    }

    synchronized void showLeaderboardUi(String leaderboardId)
    {
		if (signInController == null)
		{
			return;
		}

		// Without a signed-in client, queue the request until sign-in completes.
		if (leaderboardsClient != null && isSignedIn())
		{
			showLeaderboard(leaderboardId);
		}
		else
		{
			pendingLeaderboardShow = true;
			pendingLeaderboardId = leaderboardId;
			signInController.signIn();
		}
    }

    synchronized String unlockOrUpdateAchievement(String achievementId, int achievementIndex, double updatePercentage)
    {
		if (signInController == null)
		{
			return null;
		}

		if (cachedSteps == null)
		{
			return null;
		}

		if (achievementsClient == null || !isSignedIn())
		{
			return null;
		}

		// Progress above 100 is capped, and negative values pass through and submit nothing.
		double progress = updatePercentage > 100 ? 100 : updatePercentage;

		boolean submitted = false;

		int totalSteps = 0;
		if (cachedSteps.containsKey(achievementId))
		{
			Integer k = cachedSteps.get(achievementId);
			if (k != null) totalSteps = k.intValue();
		}

		if (totalSteps == 0)
		{
			if (progress >= 100)
			{
				achievementsClient.unlock(achievementId);
				submitted = true;
			}
		}
		else
		{
			// Percent becomes steps by truncation after adding 0.01, so a product just under a
			// whole number still reaches it. For example, 50 percent of 30 steps gives 15.01, so
			// 15 steps; 2 percent of 30 gives 0.61, which truncates to 0, and nothing is sent.
			int steps = (int)(progress / 100 * totalSteps + 0.01f);
			if (steps > 0)
			{
				achievementsClient.setSteps(achievementId, steps);
				submitted = true;
			}
		}

		if (submitted)
		{
			// Reports the index and the capped percentage; for example, index 3 at 50 percent
			// gives "3,50.000000".
			return String.format(Locale.ROOT, "%d,%f", achievementIndex, progress);
		}
		else
		{
			return null;
		}
    }

    synchronized String submitScore(String leaderboardId, int leaderboardIndex, int score, String scoreTag)
    {
		if (signInController == null)
		{
			return null;
		}

		// The empty string separates "not signed in" from "no controller" (null); the bridge
		// reports the empty string as a failed submission.
		if (leaderboardsClient == null || !isSignedIn())
		{
			return "";
		}

		leaderboardsClient.submitScore(leaderboardId, score, scoreTag);
		return String.format(Locale.ROOT, "%d,%d", leaderboardIndex, score);
    }

	/**
	 * Checked alongside the client fields, so a client left over from an earlier session is not
	 * used once the account is gone.
	 */
	private boolean isSignedIn()
	{
		return GoogleSignIn.getLastSignedInAccount(Lifecycle.gActivity) != null;
	}
}
