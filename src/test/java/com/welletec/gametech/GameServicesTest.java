/*
 * Robolectric tests of the game services bridge over stubbed Google sign-in and an in-memory Play
 * Games server. Calls go through GameServicesBridge or GamesService, and screens answer through
 * the activity's result. Each outcome is read either as the messages sent to Unity, written as
 * object.method:arguments, or as the state in Games. setUp resets the stubbed account, the
 * availability status and GamesService's static caches, then starts the game; tearDown stops it.
 */
package com.welletec.gametech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;
import com.welletec.app.GameHost;
import com.welletec.app.Host;
import com.welletec.app.UnityPlayerLifecycleActivity;
import com.welletec.gametech.activity.Lifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest
{
	/**
	 * Achievement ids at indices 0 and 1 of the update calls, as the assertions on
	 * Games.achievements show. setUp defines the first as incremental with 3 steps and the second
	 * as standard.
	 */
	private static final String LEVEL_10 = "CgkI3_rPzpQJEAIQAQ";
	private static final String LEVEL_25 = "CgkI3_rPzpQJEAIQAg";
	private UnityPlayerLifecycleActivity game;

	@Before
	public void setUp() throws Exception
	{
		GoogleApiAvailability.status = 0;
		new GoogleSignInClient().signOut();
		// These static fields keep loaded achievement data between tests. Nulling them makes each
		// test load again from the freshly defined server.
		for (String loaded : new String[]{"cachedSteps", "achievementsLoadTask"})
		{
			Field field = GamesService.class.getDeclaredField(loaded);
			field.setAccessible(true);
			field.set(null, null);
		}
		Games.achievements.clear();
		Games.defineAchievement(LEVEL_10, Achievement.TYPE_INCREMENTAL, 3);
		Games.defineAchievement(LEVEL_25, Achievement.TYPE_STANDARD, 0);
		game = Host.start();
	}

	@After
	public void tearDown() throws Exception
	{
		Host.stop();
	}

	/**
	 * Answers the last activity started for a result with the given result and RESULT_OK, then
	 * returns the Unity messages sent from that point on.
	 */
	private List<String> screenResult(android.content.Intent result) throws Exception
	{
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		UnityPlayer.messages.clear();
		shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, result);
		((ExecutorService) DrawableEncoder.executor).submit(() -> {}).get();
		return new ArrayList<>(UnityPlayer.messages);
	}

	private List<String> signIn(GoogleSignInAccount account) throws Exception
	{
		GameServicesBridge.signIn();
		List<String> messages = screenResult(GoogleSignIn.resultIntent(account));
		// Clears the sign-in messages, so the caller's later assertions see only what follows.
		UnityPlayer.messages.clear();
		return messages;
	}

	@Test
	public void initializeWaitsForTheSignInActorOrShowsTheErrorDialog() throws Exception
	{
		GameHost.initializeGameServices();
		// Initialize registers a single actor and, with no account signed in, reports the
		// signed-out state at once.
		assertEquals(1, ((List<?>) Host.field(Lifecycle.gActors, "actors")).size());
		assertEquals(Arrays.asList("GameServicesManager.refreshSignInState:0",
			"GameServicesManager.onAuthenticationFailed:"), UnityPlayer.messages);

		// Restarting clears the actor just added, so the count below shows that a failed check
		// adds none.
		Host.stop();
		game = Host.start();
		GoogleApiAvailability.status = 1;
		GameServicesBridge.initialize();
		// Any status other than success makes initialize show the error dialog instead.
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(0, ((List<?>) Host.field(Lifecycle.gActors, "actors")).size());
	}

	@Test
	public void signInSendsThePlayerWithItsIconAndSignOutSendsTheState() throws Exception
	{
		GameHost.initializeGameServices();
		GameServicesBridge.signIn();
		List<String> messages = screenResult(GoogleSignIn.resultIntent(new GoogleSignInAccount("p1", "One", GameHost.playerIcon(game))));
		UnityPlayer.messages.clear();
		assertEquals("GameServicesManager.refreshSignInState:1", messages.get(0));
		// The player message is id,name,icon after the first colon; for example, p1,One,<Base64>
		// splits into three parts.
		String[] player = messages.get(1).split(":", 2)[1].split(",");
		assertEquals(Arrays.asList("p1", "One"), Arrays.asList(player).subList(0, 2));
		// Bytes 1 to 3 of a PNG file spell PNG, so this shows that the icon was encoded as PNG.
		assertEquals("PNG", new String(Base64.decode(player[2], Base64.DEFAULT), 1, 3));

		Task<Player> running = Games.getPlayersClient(game, new GoogleSignInAccount("p1", "One", null)).getCurrentPlayer();
		// A player load still pending at sign-out finishes only after it. The messages show that
		// its late result is dropped and the state stays signed out.
		ReflectionHelpers.setStaticField(GamesService.class, "currentPlayerTask", running);
		GameServicesBridge.signOut();
		GameHost.callPrivate(GamesService.class, GamesService.instance, "onPlayerLoaded", running, running.getResult());
		assertEquals(Arrays.asList("GameServicesManager.refreshSignInState:0",
			"GameServicesManager.onAuthenticationFailed:"), UnityPlayer.messages);

		// Without a photo, the icon field is the text null.
		assertTrue(signIn(new GoogleSignInAccount("p2", "Two", null))
			.contains("GameServicesManager.onAuthenticationSuccess:p2,Two,null"));
	}

	@Test
	public void failedSignInShowsTheDialogUnlessCancelled() throws Exception
	{
		GameHost.initializeGameServices();
		GameServicesBridge.signIn();
		assertEquals(Arrays.asList("GameServicesManager.refreshSignInState:0",
			"GameServicesManager.onAuthenticationFailed:"), screenResult(GoogleSignIn.resultIntent(12501, null)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		GameServicesBridge.signIn();
		// Another status, here 8, shows a dialog with the app's own message string.
		screenResult(GoogleSignIn.resultIntent(8, ""));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(c3.a_2.a), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void requestsForOneIconShareOneLoad()
	{
		List<String> received = new ArrayList<>();
		Uri uri = Uri.parse("file:///icon.png");
		// The first register for a URI answers true and a second answers false; one dispatch then
		// reaches both subscribers.
		assertTrue(DrawableEncoder.register(uri, new DrawableEncoder.Subscriber(received::add) {}));
		assertFalse(DrawableEncoder.register(uri, new DrawableEncoder.Subscriber(received::add) {}));
		DrawableEncoder.dispatch(uri, "encoded");
		assertEquals(Arrays.asList("encoded", "encoded"), received);
	}

	@Test
	public void achievementsGetStepsOrUnlockOnceLoadedAndSignedIn() throws Exception
	{
		GameHost.initializeGameServices();
		// Sent before sign-in. The helper below clears whatever messages exist at that point, so
		// only later calls are checked.
		GameServicesBridge.updateAchievement(0, 100);
		signIn(new GoogleSignInAccount("p1", "One", null));

		// 33.3% of 3 steps is 0.999, stored as 1 step.
		GameServicesBridge.updateAchievement(0, 33.3);
		assertEquals(1, Games.achievements.get(LEVEL_10).currentSteps);
		// 250% is capped at the 3 total steps and reported as 100.
		GameServicesBridge.updateAchievement(0, 250);
		assertEquals(3, Games.achievements.get(LEVEL_10).currentSteps);
		// The standard achievement stays locked below 100% and sends no progress message.
		GameServicesBridge.updateAchievement(1, 99);
		assertFalse(Games.achievements.get(LEVEL_25).unlocked);
		// The arrays are paired by index: achievement 1 gets 100 and unlocks, and achievement 0
		// gets 50, reported as 50.000000.
		GameServicesBridge.updateAchievements(new int[]{1, 0}, new double[]{100, 50});
		assertTrue(Games.achievements.get(LEVEL_25).unlocked);
		assertEquals(Arrays.asList("GameServicesManager.onAchievementProgressChanged:0,33.300000",
			"GameServicesManager.onAchievementProgressChanged:0,100.000000",
			"GameServicesManager.onAchievementProgressChanged:0,50.000000"), UnityPlayer.messages);

		GameServicesBridge.signOut();
		UnityPlayer.messages.clear();
		// While signed out, updates send no message.
		GameServicesBridge.updateAchievement(1, 100);
		assertEquals(List.of(), UnityPlayer.messages);
	}

	@Test
	public void showAchievementsSignsInFirst() throws Exception
	{
		GameHost.initializeGameServices();
		// While signed out, the request first opens the sign-in screen; the achievements screen
		// follows its result, with the request code checked below.
		GameServicesBridge.showAchievements();
		screenResult(GoogleSignIn.resultIntent(new GoogleSignInAccount("p1", "One", null)));
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
		assertEquals(262154, screen.requestCode);
	}

	@Test
	public void leaderboardsTakeScoresAndShowForAnId() throws Exception
	{
		GameHost.initializeGameServices();
		// Before sign-in, the score is not sent and the answer is empty. After sign-in, the answer
		// is the second and third arguments joined by a comma, and the server keeps 500 for the
		// board.
		assertEquals("", GamesService.instance.submitScore("board", 0, 500, "tag"));
		signIn(new GoogleSignInAccount("p1", "One", null));
		assertEquals("0,500", GamesService.instance.submitScore("board", 0, 500, "tag"));
		assertEquals(Long.valueOf(500), Games.scores.get("board"));

		GamesService.instance.showLeaderboardUi("board");
		// The leaderboard screen's intent carries the id in the leaderboardId extra.
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, screen.intent.getAction());
		assertEquals("board", screen.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void facebookAutoLogFlagReachesTheSdk()
	{
		// The wrapper passes the flag on both ways, true and then false.
		FacebookSettingsWrapper.setAutoLogAppEventsEnabled(true);
		assertTrue(d2.v_2.autoLogAppEventsEnabled);
		FacebookSettingsWrapper.setAutoLogAppEventsEnabled(false);
		assertFalse(d2.v_2.autoLogAppEventsEnabled);
	}
}
