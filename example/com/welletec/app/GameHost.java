package com.welletec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.unity3d.player.UnityPlayer;
import com.welletec.android.modules.ADFBannerAdView;
import com.welletec.android.modules.AdNetworkAdapter;
import com.welletec.android.modules.IronSourceAdapter;
import com.welletec.fatapptrunk.UnityPluginLoader;
import com.welletec.fatapptrunk.host.NativePlugin;
import com.welletec.fatapptrunk.lifecycle.SimpleNativeLifecycleActor;
import com.welletec.gametech.FacebookSettingsWrapper;
import com.welletec.gametech.GameServicesBridge;
import com.welletec.gametech.activity.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The start: plays the host's part under Robolectric (Android, the Unity engine, its native plugin
 * and the game's scripts) and prints what comes back at each step.
 * Run it with: mvn test -Dtest=GameHost
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost
{
	/**
	 * Launches the launcher as Android does, starts the game activity it asks for, then, as the
	 * Unity engine does, encloses the player view for the banner and calls awake().
	 */
	public static ActivityController<UnityPlayerLifecycleActivity> startGame()
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).create().get();
		// The intent the launcher asked Android to start, taken from Robolectric's record of
		// started activities.
		Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
		ActivityController<UnityPlayerLifecycleActivity> controller =
			Robolectric.buildActivity(UnityPlayerLifecycleActivity.class, gameIntent).setup();
		UnityPlayerLifecycleActivity game = controller.get();
		// A view can have only one parent, so the player view is detached before it is enclosed.
		View player = Lifecycle.gContentView;
		((ViewGroup) player.getParent()).removeView(player);
		game.setContentView(ADFBannerAdView.encloseForBannerPlacement(game, player));
		game.awake();
		// Runs main-looper work posted during awake(), which Robolectric holds until it is idled.
		idle();
		return controller;
	}

	/**
	 * Loads the native plugin and makes and registers its lifecycle actor, as the plugin does
	 * through JNI.
	 */
	public static SimpleNativeLifecycleActor startNativePlugin(long handle) throws Exception
	{
		// The target is null, so the loader method must be static; invoke throws
		// NullPointerException otherwise.
		callPrivate(UnityPluginLoader.class, null, "loadNativeLibrary");
		Constructor<SimpleNativeLifecycleActor> constructor =
			SimpleNativeLifecycleActor.class.getDeclaredConstructor(long.class);
		// Opens access, since getDeclaredConstructor also returns non-public constructors.
		constructor.setAccessible(true);
		SimpleNativeLifecycleActor actor = constructor.newInstance(handle);
		callPrivate(SimpleNativeLifecycleActor.class, actor, "registerActor");
		return actor;
	}

	/**
	 * Sends a command to an ad network adapter, as the native plugin does.
	 */
	public static void dispatch(AdNetworkAdapter adapter, int code, Object... args) throws Exception
	{
		// The target method takes the code and an Object[] of arguments, not the arguments spread
		// out.
		callPrivate(AdNetworkAdapter.class, adapter, "dispatch", code, args);
		idle();
	}

	/**
	 * Calls GameServicesBridge.initialize() from another thread, as the game's scripts do, while
	 * the main thread runs what it posts.
	 */
	public static void initializeGameServices() throws InterruptedException
	{
		Thread caller = new Thread(GameServicesBridge::initialize);
		caller.start();
		// Robolectric runs main-looper work only when idled, so the loop idles every 10 ms until
		// initialize returns. A plain join would hang if it waits on posted work.
		while (caller.isAlive())
		{
			idle();
			caller.join(10);
		}
	}

	/**
	 * Writes a small PNG for a player's icon, as the account's photo, and answers its URI.
	 */
	public static Uri playerIcon(Activity activity) throws IOException
	{
		File icon = new File(activity.getCacheDir(), "player.png");
		try (FileOutputStream out = new FileOutputStream(icon))
		{
			// A 4x4 solid image is enough for a decodable PNG. Quality 100 is ignored for PNG.
			Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLUE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(icon);
	}

	public static Object callPrivate(Class<?> type, Object target, String name, Object... args) throws Exception
	{
		// Matches by name alone among this class's own methods, inherited ones excluded. The first
		// with that name is called, whatever its parameters.
		for (Method method : type.getDeclaredMethods())
		{
			if (method.getName().equals(name))
			{
				method.setAccessible(true);
				// An exception thrown inside the method comes out wrapped in
				// InvocationTargetException.
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static void idle()
	{
		// Runs every task now due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(String step, Object result)
	{
		System.out.println("GameHost: " + step + " -> " + result);
	}

	private static void printReceived()
	{
		print("native plugin received", NativePlugin.calls);
		print("Unity received", UnityPlayer.messages);
		// Cleared after printing, so each print shows only what arrived since the last.
		NativePlugin.calls.clear();
		UnityPlayer.messages.clear();
	}

	@Test
	public void play() throws Exception
	{
		UnityPlayerLifecycleActivity game = startGame().get();
		print("game activity started", game.getClass().getSimpleName() + ", launched by " + Lifecycle.gLauncherIntent.mIntent);
		startNativePlugin(7);
		printReceived();

		// The game's scripts: Play Games sign-in, an achievement and the Facebook setting.
		Games.defineAchievement("CgkI3_rPzpQJEAIQAQ", Achievement.TYPE_INCREMENTAL, 10);
		initializeGameServices();
		GameServicesBridge.signIn();
		// The sign-in screen was started for a result, so its result is fed back to this same
		// intent below.
		Intent signInScreen = shadowOf(game).getNextStartedActivityForResult().intent;
		print("screen started", signInScreen.getAction());
		GoogleSignInAccount account = new GoogleSignInAccount("player-1", "Player One", playerIcon(game));
		shadowOf(game).receiveResult(signInScreen, Activity.RESULT_OK, GoogleSignIn.resultIntent(account));
		// The player's icon is encoded on DrawableEncoder's thread before Unity hears of it.
		for (int i = 0; i < 500 && !UnityPlayer.messages.toString().contains("onAuthenticationSuccess"); i++)
			Thread.sleep(10);
		GameServicesBridge.updateAchievement(0, 50);
		GameServicesBridge.showAchievements();
		print("screen started", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
		FacebookSettingsWrapper.setAutoLogAppEventsEnabled(true);
		print("Facebook auto-log flag", d2.v_2.autoLogAppEventsEnabled);
		printReceived();

		// The native plugin drives the ads: init, a rewarded video, the banner at the top.
		IronSourceAdapter ads = new IronSourceAdapter();
		dispatch(ads, 0, new Object[]{new String[]{"ironsource", "host-app-key", "player-1"}}, false);
		dispatch(ads, 2, 0, 1, "coins", "level_end", "");
		dispatch(ads, 6, true);
		printReceived();
	}
}
