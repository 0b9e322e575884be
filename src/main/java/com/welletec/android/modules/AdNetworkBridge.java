/*
 * Declares the operations a game uses to drive an ad network: checking whether placements can
 * show, loading and showing interstitials, rewarded videos and offerwalls, requesting offerwall
 * credits, and receiving host pause and ad-state notices.
 */
package com.welletec.android.modules;

public interface AdNetworkBridge {

	public abstract boolean canShowRewardedVideo(String placementId);
	
	public abstract void requestOfferwallCredits(String offerwallId);
	
	public abstract void loadInterstitial();
	
	public abstract void onAdStateChanged(int state);
	
	public abstract void onHostPaused();

	public abstract void showInterstitial(String placementId, String purpose);

	public abstract void showOfferwall(String placementId);

	public abstract void showRewardedVideo(String currencyId, String placementId, String purpose);
	
	public void requestRewardedVideo();
	
	public boolean isInterstitialReady();
	
	void onAdStatusChanged(int which);
	
	boolean canShowInterstitial(String placementId);
}
