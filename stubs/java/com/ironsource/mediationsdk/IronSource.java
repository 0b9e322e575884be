package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ironSource SDK, an ad service that is not rebuilt: one plain ad network that
 * fills every request unless a test sets noFill. Listeners and settings are kept; capped
 * placements and the credits that the offerwall's user earned are set by a test or the example.
 */
public final class IronSource
{
	public static boolean noFill;
	public static final Set<String> cappedPlacements = new HashSet<>();
	public static int earnedCredits;
	private static int totalCredits;

	public static String appKey;
	public static String userId;
	public static Boolean consent;
	public static boolean adaptersDebug;
	public static boolean trackNetworkState;
	public static boolean resumed;
	public static final Map<String, String> metaData = new HashMap<>();

	public static RewardedVideoListener rewardedVideoListener;
	public static InterstitialListener interstitialListener;
	public static OfferwallListener offerwallListener;
	private static boolean interstitialReady;

	private static IronSourceError noFillError()
	{
		return new IronSourceError(509, "No ads to show");
	}

	public static void init(Activity activity, String key)
	{
		appKey = key;
		// Reports availability at once, during init, where the real SDK reports it later, once its
		// own loading ends.
		rewardedVideoListener.onRewardedVideoAvailabilityChanged(isRewardedVideoAvailable());
	}

	public static void setUserId(String id)
	{
		userId = id;
	}

	public static void setConsent(boolean given)
	{
		consent = given;
	}

	public static void setMetaData(String key, String value)
	{
		metaData.put(key, value);
	}

	public static void setAdaptersDebug(boolean enabled)
	{
		adaptersDebug = enabled;
	}

	public static void shouldTrackNetworkState(Context context, boolean track)
	{
		trackNetworkState = track;
	}

	public static void onPause(Activity activity)
	{
		resumed = false;
	}

	public static void onResume(Activity activity)
	{
		resumed = true;
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener)
	{
		rewardedVideoListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener)
	{
		interstitialListener = listener;
	}

	public static void setOfferwallListener(OfferwallListener listener)
	{
		offerwallListener = listener;
	}

	public static boolean isRewardedVideoAvailable()
	{
		return appKey != null && !noFill;
	}

	public static boolean isRewardedVideoPlacementCapped(String placement)
	{
		return cappedPlacements.contains(placement);
	}

	public static void showRewardedVideo()
	{
		showRewardedVideo("DefaultRewardedVideo");
	}

	public static void showRewardedVideo(String placement)
	{
		if (!isRewardedVideoAvailable() || isRewardedVideoPlacementCapped(placement))
		{
			rewardedVideoListener.onRewardedVideoAdShowFailed(noFillError());
			return;
		}
		// Opened, rewarded and closed all fire within this call and no video plays, unlike the
		// real SDK; onRewardedVideoAdStarted and onRewardedVideoAdEnded are never sent.
		rewardedVideoListener.onRewardedVideoAdOpened();
		rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placement, "reward", 1));
		rewardedVideoListener.onRewardedVideoAdClosed();
	}

	public static void loadInterstitial()
	{
		if (noFill)
		{
			interstitialListener.onInterstitialAdLoadFailed(noFillError());
			return;
		}
		// Ready at once unless noFill is set, where the real SDK loads over the network and calls
		// back later.
		interstitialReady = true;
		interstitialListener.onInterstitialAdReady();
	}

	public static boolean isInterstitialReady()
	{
		return interstitialReady;
	}

	public static boolean isInterstitialPlacementCapped(String placement)
	{
		return cappedPlacements.contains(placement);
	}

	public static void showInterstitial()
	{
		showInterstitial("DefaultInterstitial");
	}

	public static void showInterstitial(String placement)
	{
		if (!interstitialReady || isInterstitialPlacementCapped(placement))
		{
			interstitialListener.onInterstitialAdShowFailed(noFillError());
			return;
		}
		interstitialReady = false;
		interstitialListener.onInterstitialAdOpened();
		interstitialListener.onInterstitialAdShowSucceeded();
		interstitialListener.onInterstitialAdClosed();
	}

	public static void showOfferwall()
	{
		if (noFill)
		{
			offerwallListener.onOfferwallShowFailed(noFillError());
			return;
		}
		offerwallListener.onOfferwallOpened();
		offerwallListener.onOfferwallClosed();
	}

	public static void getOfferwallCredits()
	{
		// Reports the credits a test put in earnedCredits and adds them to a local running total
		// at once, where the real SDK asks its server.
		totalCredits += earnedCredits;
		offerwallListener.onOfferwallAdCredited(earnedCredits, totalCredits, false);
		earnedCredits = 0;
	}

	/**
	 * Fills the layout with the ad: a view group that draws, as an ad's web view does, of the
	 * banner's size.
	 */
	public static void loadBanner(IronSourceBannerLayout layout)
	{
		if (noFill)
		{
			layout.listener.onBannerAdLoadFailed(noFillError());
			return;
		}
		float density = layout.getResources().getDisplayMetrics().density;
		FrameLayout ad = new FrameLayout(layout.getContext());
		ad.setWillNotDraw(false);
		layout.removeAllViews();
		layout.addView(ad, new FrameLayout.LayoutParams(Math.round(layout.getSize().getWidth() * density),
			Math.round(layout.getSize().getHeight() * density)));
		layout.listener.onBannerAdLoaded();
	}

	public static void destroyBanner(IronSourceBannerLayout layout)
	{
		layout.removeAllViews();
	}
}
