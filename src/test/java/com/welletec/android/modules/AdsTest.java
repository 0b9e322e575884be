/*
 * Drives IronSourceAdapter under Robolectric with integer command codes sent through
 * GameHost.dispatch, as the native plugin does. Each test checks the calls the native side records
 * in NativePlugin.calls as "c <code> <args>" strings, and reads or sets static fields on
 * IronSource, AdSettings and IntegrationHelper. setUp resets those fields, starts the Host and
 * initializes a fresh adapter, and tearDown stops the Host.
 */
package com.welletec.android.modules;

import static com.welletec.app.GameHost.dispatch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.welletec.app.GameHost;
import com.welletec.app.Host;
import com.welletec.fatapptrunk.host.NativePlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private static final Object[] IRONSOURCE = {new String[]{"admob", "a", "b"}, new String[]{"ironsource", "key", "user"}};
	private Activity game;
	private IronSourceAdapter ads;

	@Before
	public void setUp() throws Exception
	{
		// Reset so each test starts with fill, no capped placements and ads enabled, whatever an
		// earlier test set.
		IronSource.noFill = false;
		IronSource.cappedPlacements.clear();
		NativePlugin.adsEnabled = true;
		game = Host.start();
		ads = init(IRONSOURCE);
	}

	@After
	public void tearDown() throws Exception
	{
		Host.stop();
	}

	private IronSourceAdapter init(Object[] configs) throws Exception
	{
		IronSourceAdapter adapter = new IronSourceAdapter();
		dispatch(adapter, 0, configs, false);
		return adapter;
	}

	/**
	 * What the native side received since the last look, less the settings queries (codes 6 and 7).
	 */
	private List<String> received()
	{
		// Idling first lets posted callbacks record their calls before the copy is taken and the
		// log is cleared.
		GameHost.idle();
		List<String> calls = new ArrayList<>(NativePlugin.calls);
		calls.removeIf(call -> call.equals("c 6 null") || call.equals("c 7 null"));
		NativePlugin.calls.clear();
		return calls;
	}

	private void idleFor(long millis)
	{
		// Runs the main-looper tasks that fall due within the span, such as the delayed
		// interstitial reload seen after 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void initRegistersTheNetworkAndSettingsReachTheSdk() throws Exception
	{
		IronSourceBridge network = (IronSourceBridge) ads.adapters[1];
		assertEquals(Arrays.asList("c 0 [1, 1, key]", "c 0 [1, 3, Succeeded]", "c 1 [1, 1, true]"), received());
		assertSame(network.rewardedVideo.listener, IronSource.rewardedVideoListener);
		assertSame(network.interstitial.listener, IronSource.interstitialListener);
		assertSame(network.offerwall.listener, IronSource.offerwallListener);
		Host.game.pause();
		assertFalse(IronSource.resumed);
		Host.game.resume();
		assertTrue(IronSource.resumed);

		// Consent (code 11) is stored as 1 or 0 in the shared preferences, and the next init
		// applies it: empty data processing options with consent, LDU without.
		dispatch(ads, 11, true);
		assertEquals(1, game.getSharedPreferences("com.welletec.android.trunk", 0).getInt("SHARED_CONSENT_STATUS", -1));
		assertTrue(IronSource.consent);
		dispatch(ads, 0, IRONSOURCE, false);
		assertArrayEquals(new String[0], AdSettings.dataProcessingOptions);
		dispatch(ads, 11, false);
		assertEquals(0, game.getSharedPreferences("com.welletec.android.trunk", 0).getInt("SHARED_CONSENT_STATUS", -1));
		dispatch(ads, 0, IRONSOURCE, false);
		assertArrayEquals(new String[]{"LDU"}, AdSettings.dataProcessingOptions);

		// Codes 13, 12 and 8 set the do_not_sell metadata, turn on network-state tracking and run
		// one integration validation.
		dispatch(ads, 13, true);
		assertEquals("true", IronSource.metaData.get("do_not_sell"));
		dispatch(ads, 12, true);
		assertTrue(IronSource.trackNetworkState);
		int validations = IntegrationHelper.validations;
		dispatch(ads, 8);
		assertEquals(validations + 1, IntegrationHelper.validations);
	}

	@Test
	public void commandsForAMissingNetworkAreSkippedAndShowsAnsweredFalse() throws Exception
	{
		// With only an admob config the adapter keeps one empty slot. Codes 1, 6, 7 and 10 then
		// record nothing, and a show (code 2) answers false.
		IronSourceAdapter admobOnly = init(new Object[]{new String[]{"admob", "a", "b"}});
		assertArrayEquals(new AdNetworkBridge[1], admobOnly.adapters);
		received();
		dispatch(admobOnly, 1, 0, 1);
		dispatch(admobOnly, 6, true);
		dispatch(admobOnly, 7);
		dispatch(admobOnly, 10);
		dispatch(admobOnly, 2, 0, 1, "coins", "level_end", "");
		assertEquals(List.of("c 2 [false]"), received());
	}

	@Test
	public void amazonAdvertisingIdBecomesTheUserIdWhenTrackingIsAllowed() throws Exception
	{
		String manufacturer = Build.MANUFACTURER;
		// MANUFACTURER reads Amazon only during the init and is restored before the assertion.
		// With limit_ad_tracking at 0, the advertising_id setting becomes the SDK's user id.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		Settings.Secure.putInt(game.getContentResolver(), "limit_ad_tracking", 0);
		Settings.Secure.putString(game.getContentResolver(), "advertising_id", "amazon-ad-id");
		init(IRONSOURCE);
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
		assertEquals("amazon-ad-id", IronSource.userId);
	}

	@Test
	public void rewardedVideoSettlesOnceWithItsRevenue() throws Exception
	{
		received();
		dispatch(ads, 2, 1, 1, "coins", "level_end", "");
		assertEquals(Arrays.asList("c 2 [true]", "c 4 [1.0, level_end, null, false]"), received());

		// A close, followed 1000 ms later by the reward, produces one settled pair carrying 1.0 by
		// the time 2000 more ms have passed.
		IronSource.rewardedVideoListener.onRewardedVideoAdClosed();
		idleFor(1000);
		IronSource.rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("level_end", "reward", 1));
		idleFor(2000);
		assertEquals(Arrays.asList("c 2 [true]", "c 4 [1.0, level_end, null, false]"), received());

		// A close with no reward settles after 2000 ms with 0.0.
		IronSource.rewardedVideoListener.onRewardedVideoAdClosed();
		idleFor(2000);
		assertEquals(Arrays.asList("c 2 [true]", "c 4 [0.0, level_end, null, false]"), received());

		// With ads disabled a show reports nothing; with no fill it answers false.
		NativePlugin.adsEnabled = false;
		dispatch(ads, 2, 1, 1, "coins", "level_end", "");
		assertEquals(List.of(), received());

		IronSource.noFill = true;
		dispatch(ads, 2, 1, 1, "coins", "level_end", "");
		assertEquals(List.of("c 2 [false]"), received());
	}

	@Test
	public void rewardedVideoAvailabilityFollowsCapping() throws Exception
	{
		// checkAvailability with code 9 answers true for level_end until that placement is capped.
		assertTrue((Boolean) GameHost.callPrivate(AdNetworkAdapter.class, ads, "checkAvailability", 9, new Object[]{1, "level_end"}));
		IronSource.cappedPlacements.add("level_end");
		assertFalse((Boolean) GameHost.callPrivate(AdNetworkAdapter.class, ads, "checkAvailability", 9, new Object[]{1, "level_end"}));
	}

	@Test
	public void interstitialLoadsShowsAndReloadsAfterClose() throws Exception
	{
		IronSource.noFill = true;
		dispatch(ads, 1, 1, 2);
		received();
		dispatch(ads, 2, 1, 2, "pid", "");
		assertEquals(List.of("c 2 [false]"), received());

		IronSource.noFill = false;
		dispatch(ads, 1, 1, 2);
		assertEquals(List.of("c 1 [1, 2, true]"), received());
		dispatch(ads, 2, 1, 2, "pid", "");
		// A show first reports the interstitial as unloaded, then the show itself; 1000 ms later
		// it has reloaded.
		assertEquals(Arrays.asList("c 1 [1, 2, false]", "c 2 [true]"), received());
		idleFor(1000);
		assertEquals(List.of("c 1 [1, 2, true]"), received());

		// Closing reports c 2 [false] at once and also reloads after 1000 ms.
		IronSource.interstitialListener.onInterstitialAdClosed();
		assertEquals(List.of("c 2 [false]"), received());
		idleFor(1000);
		assertEquals(List.of("c 1 [1, 2, true]"), received());
		IronSource.cappedPlacements.add("capped");
		dispatch(ads, 2, 1, 2, "pid", "capped");
		assertEquals(Arrays.asList("c 1 [1, 2, false]", "c 2 [false]"), received());
	}

	@Test
	public void offerwallShowsAndCredits() throws Exception
	{
		received();
		// A show answers true, code 3 reports the 5 earned credits as c 9, and with no fill a show
		// answers false.
		dispatch(ads, 2, 1, 0, "wall");
		assertEquals(List.of("c 2 [true]"), received());
		IronSource.earnedCredits = 5;
		dispatch(ads, 3, 1, "wall");
		assertEquals(List.of("c 9 [5, 5, false]"), received());
		IronSource.noFill = true;
		dispatch(ads, 2, 1, 0, "wall");
		assertEquals(List.of("c 2 [false]"), received());
	}

	/**
	 * Labels the banner column's children from top to bottom as the banner view, a weight-1
	 * filler, or a spacer.
	 */
	private List<String> order(LinearLayout column)
	{
		List<String> order = new ArrayList<>();
		for (int i = 0; i < column.getChildCount(); i++)
		{
			View child = column.getChildAt(i);
			boolean filler = ((LinearLayout.LayoutParams) child.getLayoutParams()).weight == 1;
			order.add(child == ADFBannerAdView.getBannerView() ? "banner" : filler ? "filler" : "spacer");
		}
		return order;
	}

	@Test
	public void bannerShowsMovesHidesAndReportsItsHeight() throws Exception
	{
		received();
		// Code 6 with false puts the filler above the banner, and it reports a load plus c 8
		// carrying 50.
		dispatch(ads, 6, false);
		LinearLayout column = (LinearLayout) ADFBannerAdView.getBannerView().getParent();
		assertEquals(Arrays.asList("filler", "banner", "spacer"), order(column));
		assertEquals(Arrays.asList("c 1 [1, 3, true]", "c 8 [true, false, 50]"), received());

		// With true the banner moves to the top below a spacer, with the filler under it.
		dispatch(ads, 6, true);
		assertEquals(Arrays.asList("spacer", "banner", "filler"), order(column));

		dispatch(ads, 7);
		dispatch(ads, 7);
		assertEquals(List.of("filler"), order(column));

		// After a failed load the report carries false and 0, and the banner's child is a new
		// view.
		View failed = ADFBannerAdView.getBannerView().getChildAt(0);
		IronSource.noFill = true;
		received();
		dispatch(ads, 6, false);
		assertEquals(Arrays.asList("c 1 [1, 3, false]", "c 8 [false, false, 0]"), received());
		assertNotSame(failed, ADFBannerAdView.getBannerView().getChildAt(0));
	}

	@Test
	public void bannerPositionSetWhileLoadingIsShownWhenTheLoadCompletes() throws Exception
	{
		IronSourceBridge.BannerController banner = ((IronSourceBridge) ads.adapters[1]).banner;
		// A listener whose every method returns null keeps the SDK's callbacks away from the
		// bridge, so the test decides when the load completes.
		banner.bannerLayout.setBannerListener((BannerListener) Proxy.newProxyInstance(BannerListener.class.getClassLoader(),
			new Class<?>[]{BannerListener.class}, (proxy, method, args) -> null));
		dispatch(ads, 10);
		// The position is set while the load from code 10 is pending, and it is applied once the
		// bridge hears of the load.
		dispatch(ads, 6, true);
		banner.listener.onBannerAdLoaded();
		assertEquals(Arrays.asList("spacer", "banner", "filler"), order((LinearLayout) ADFBannerAdView.getBannerView().getParent()));
	}

	@Test
	public void bannerSizeIsLargeFromSevenInches()
	{
		assertSame(ISBannerSize.BANNER, BannerSizeHelper.createBannerLayout(game).getSize());
		// The default qualifiers give the standard banner size; an 800 by 1280 dp screen gives the
		// large one.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
		Activity tablet = Robolectric.buildActivity(Activity.class).get();
		assertSame(ISBannerSize.LARGE, BannerSizeHelper.createBannerLayout(tablet).getSize());
	}
}
