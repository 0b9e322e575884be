/*
 * Adapts the ironSource mediation SDK to AdNetworkBridge, giving each ad format (rewarded video,
 * interstitial, offerwall, banner) an inner controller that calls IronSource and owns the matching
 * SDK listener. Outcomes return to the IronSourceAdapter through notifyResult, setAdapterState
 * (second argument 1 for rewarded video, 2 for interstitial, 3 for banner), reportRevenue,
 * reportOfferwallCredits and reportBannerShowing. Rewarded, interstitial and offerwall callbacks
 * that change flags or report results are reposted to Lifecycle.gHandler, except offerwall
 * credits; banner callbacks act directly. Constructing the bridge also builds BannerController,
 * which registers a lifecycle actor and a layout listener right away.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.DefaultLifecycleActor;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceBridge implements AdNetworkBridge {
	IronSourceBridge(IronSourceAdapter adapter, boolean logging) {
		callback = adapter;
		debugLogging = logging;
	}
	
	void log(String msg) {
		if(debugLogging) Log.i("FatApp", msg);
	}

	final RewardedVideoController rewardedVideo = new RewardedVideoController() ;

	@Override
	public boolean canShowRewardedVideo(String placement) {
		// Checks only the SDK's placement cap; whether a video is loaded is checked by
		// showRewardedVideo and reported through requestRewardedVideo.
		return !IronSource.isRewardedVideoPlacementCapped(placement);
	}

	@Override
	public void requestOfferwallCredits(String offerwallId) {
		offerwall.requestCredits();
	}

	@Override
	public void loadInterstitial() {
		// The outcome arrives through onInterstitialAdReady or onInterstitialAdLoadFailed and is
		// reported as adapter state 2.
		interstitial.load();
	}

	@Override
	public void onAdStateChanged(int state) {
		
	}

	@Override
	public void onHostPaused() {
		
	}

	@Override
	public void showInterstitial(String placementId, String purpose) {
		interstitial.show(placementId, purpose);
	}

	@Override
	public void showOfferwall(String placementId) {
		offerwall.show();
	}

	@Override
	public void showRewardedVideo(String pid, String cid, String purpose) {
		rewardedVideo.showWithCurrency(pid, cid, purpose);
	}
	
	final InterstitialController interstitial = new InterstitialController();
	final OfferwallController offerwall = new OfferwallController();
	final BannerController banner = new BannerController();
	
	
	private final IronSourceAdapter callback;
	private final boolean debugLogging;
	

	/**
	 * Settles a rewarded show from two SDK events that may come in either order, the reward and
	 * the close. Whichever arrives second reports success and revenue, and a close waits 2000 ms
	 * for a late reward before settling alone.
	 */
	class RewardedVideoController {

		/**
		 * An empty purpose becomes null so the SDK's no-argument show is used. awaitingReward is
		 * reset for the new show; a leftover pendingPlacement is dropped only when a video is
		 * available. The unavailable case posts its failure to the handler like every other
		 * rewarded result.
		 */
		void showWithCurrency(String pid, String cid, String purpose) {
			if(purpose.length()<=0) {
				purpose = null;
			}
			
			awaitingReward = false;
			boolean avail = IronSource.isRewardedVideoAvailable();
			if(avail) {
				pendingPlacement = null;
				if(purpose==null) {
					IronSource.showRewardedVideo();
				} else {
					IronSource.showRewardedVideo(purpose);
				}
				log("AdFramework-ironSource:launchRewardedVideoWithCurrency:RewardedVideo auto");
			} else {
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.notifyResult(false);
						
					}
				});
				log("AdFramework-ironSource:launchRewardedVideoWithCurrency:Unavailable");
			}
		}
		

		
		
		/**
		 * Only a positive answer is reported here; when no video is available nothing is sent, and
		 * availability changes come through onRewardedVideoAvailabilityChanged.
		 */
		void requestAvailability() {
			log("AdFramework-ironSource:requestAvailability:RewardedVideo auto");
			if (IronSource.isRewardedVideoAvailable()) {
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.setAdapterState(IronSourceAdapter.ironSourceIndex, 1, true);
					}
				});
			}
		}

		
		
		/**
		 * pendingPlacement holds a reward that arrived but is not yet settled; awaitingReward
		 * means the ad closed first and a reward is still expected.
		 */
		Placement pendingPlacement;
		boolean awaitingReward;
		
		final RewardedVideoListener listener = new RewardedVideoListener() {
			@Override
			public void onRewardedVideoAdStarted() {

			}

			@Override
			public void onRewardedVideoAdEnded() {

			}

			@Override
			public void onRewardedVideoAdRewarded(final Placement placement) {
				log("AdFramework-ironSource:RewardedVideo:onRewardedVideoAdRewarded:"+placement);
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						pendingPlacement = placement;
						if (awaitingReward) {
							awaitingReward = false;
							callback.notifyResult(true);
							// Outside test mode a fixed 1.0 is reported under the adapter's
							// placementName; in test mode the placement's own reward amount and
							// name are used.
							if (!callback.isTestModeOn())
								callback.reportRevenue(1.0, callback.placementName, null,false);
							else
								callback.reportRevenue(pendingPlacement.getRewardAmount(), pendingPlacement.getRewardName(), null,false);
							pendingPlacement = null;
						}
					}
				});
			}

			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError error) {
				log("AdFramework-ironSource:RewardedVideo:onRewardedVideoShowFail:"+error);
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.notifyResult(false);
					}
				});
			}

			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoAdClosed() {
				log("AdFramework-ironSource:RewardedVideo:onRewardedVideoAdClosed");
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						// Rewards are settled only while callback.isAdsEnabled() is true.
						// Otherwise close has no effect here.
						if(callback.isAdsEnabled()) {
							// Close before reward: wait 2000 ms. If no reward has cleared
							// awaitingReward by then, the show still reports success, with revenue
							// 0.00 outside test mode.
							if(pendingPlacement==null) {
								awaitingReward = true;
								Lifecycle.gHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if(awaitingReward) {
											awaitingReward = false;
											callback.notifyResult(true);
											if(!callback.isTestModeOn())
											callback.reportRevenue(0.00, callback.placementName, null,false);
										}
									}
								}, 2000);
							} else if (pendingPlacement != null && !awaitingReward) {
								callback.notifyResult(true);
								if(!callback.isTestModeOn())
								callback.reportRevenue(1.0, callback.placementName, null,false);
								else
									callback.reportRevenue(pendingPlacement.getRewardAmount(), pendingPlacement.getRewardName(), null,false);
								
								pendingPlacement = null;
							}
						}
					}
				});
			}

			@Override
			public void onRewardedVideoAvailabilityChanged(final boolean available) {
				if(available)
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.setAdapterState(IronSourceAdapter.ironSourceIndex, 1, true);
					}
				});
				else		Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.setAdapterState(IronSourceAdapter.ironSourceIndex, 1, false);
					}
				});
			}

			@Override
			public void onRewardedVideoAdClicked(Placement placement) {
				log("AdFramework-ironSource:RewardedVideo:onRewardedVideoAdClicked:"+placement);
			}
		};
	}
	

	
	/**
	 * Runs the banner as a state machine over idleState, requestedState and shownState plus the
	 * loading, loaded and pendingShow flags. The lifecycle actor builds the layout in onCreate and
	 * tears it down in onDestroy, inserting it at index 0 of the shared banner view. The layout
	 * listener sizes the view once a banner is shown.
	 */
	class BannerController implements View.OnLayoutChangeListener {
		BannerController() {
			Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
				@Override
				public void onCreate(Bundle savedInstanceState) {
					// calculate the size of the banner
					Activity activity = Lifecycle.gActivity;
					bannerLayout = BannerSizeHelper.createBannerLayout(activity);
					bannerLayout.setBannerListener(listener);
				    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;				    
				    ADFBannerAdView.getBannerView().addView(bannerLayout, 0, layoutParams);
				}
				
				@Override
				public void onDestroy() {
					ADFBannerAdView.getBannerView().removeView(bannerLayout);
				    IronSource.destroyBanner(bannerLayout);
				    loaded = false;
				    bannerLayout = null;
				}
			});
			
			ADFBannerAdView.getBannerView().addOnLayoutChangeListener(this);
		}
		

		
		/**
		 * Keeps the largest height and width among drawing ViewGroups that are wider than tall and
		 * under 500 px high; the caller resets both maxima first. Example: a 1080x150 group
		 * counts, a 1080x1920 root or 300x400 column does not.
		 */
		private void measureViews(ViewGroup vg) {
			int h = vg.getHeight();
			int w = vg.getWidth();
			
			if(!vg.willNotDraw()) {
				if(h<w) {
					if(h<500) {
						maxHeight = maxHeight<h ? h : maxHeight;
						maxWidth = maxWidth<w ? w : maxWidth;
					}
				}
			}
			
			int k = vg.getChildCount();
			for(int i = 0;i<k;i++) {
				View view = vg.getChildAt(i);
				if (view instanceof ViewGroup) {
					measureViews((ViewGroup)view);
				} else {
					log("AdFramework-IronSource:Banner:Non Viewgroup Item:"+view);
				}
			}
		}

		@Override
		public void onLayoutChange(final View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Acts only while shown and with a positive height: the measured size replaces the
			// view's layout params and is reported as the showing height. This is the only place
			// the banner is reported as showing.
			int nh = bottom-top;
			if(nh>0) {
				if(state == shownState) {
					maxHeight = 0;
					maxWidth = 0;
					log("AdFramework-IronSource:Banner:Reported Height:"+nh);
					measureViews((ViewGroup)v);
					
					log("AdFramework-IronSource:Banner:Recalculated Height:"+maxHeight);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(maxWidth, maxHeight);
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					v.setLayoutParams(layoutParams);
					notifyBannerShowing(true, shownAtTop, maxHeight);
				}
			}
		}
		
		IronSourceBannerLayout bannerLayout;
		int maxHeight = 0;
		int maxWidth = 0;
		boolean shownAtTop;
		/**
		 * pendingShow means a show was asked for and not hidden since; loading marks a load in
		 * flight; loaded marks an ad not yet displayed, as displayBanner clears it.
		 */
		boolean pendingShow;
		boolean loading;
		boolean loaded;
		
		private final int idleState = 0;
		private final int requestedState = 1;
		private final int shownState = 2;
		private int state = idleState;
		
		/**
		 * When a banner is requested or shown, or show forces it, this hides the view, destroys
		 * the SDK banner, reports not showing with height 0, clears both load flags and adds a
		 * fresh layout as onCreate does. The state always ends idle.
		 */
		private void recreateBanner(boolean show) {
			if(state!=idleState || show) {
				ADFBannerAdView.hideBannerView();
				ADFBannerAdView.getBannerView().removeView(bannerLayout);
				
				IronSource.destroyBanner(bannerLayout);
				
				notifyBannerShowing(false, shownAtTop, 0);
				
				loading = false;
				loaded = false;
					
				bannerLayout = BannerSizeHelper.createBannerLayout(Lifecycle.gActivity);
				bannerLayout.setBannerListener(listener);
			    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;				    
			    ADFBannerAdView.getBannerView().addView(bannerLayout, 0, layoutParams);
			    
			}
			state = idleState;
		}
		
		/**
		 * Runs when a load ends in requestedState. Success displays only if a show is pending,
		 * otherwise the ad stays loaded for a later showBannerAt; failure rebuilds the layout
		 * before the next attempt.
		 */
		private void completeRequest() {
			if(state == requestedState) {
				state = idleState;
				if(loaded) {
					if(pendingShow) {
						displayBanner();	
					}
				} else {
					recreateBanner(true);
				}				
			}
		}
		
		private void displayBanner() {
			state = shownState;
			ADFBannerAdView.setBannerPosition(shownAtTop);
			ADFBannerAdView.showBannerView();

			loaded = false;
		}
		
		/**
		 * requestedState is set even when a load is already running, so that load's outcome still
		 * goes through completeRequest.
		 */
		private void loadBannerAd() {
			state = requestedState;
			log("AdFramework-IronSource:Banner:requestBanner");
			if(!loading) {
				log("AdFramework-IronSource:Banner:requestBanner:not loading");
				if(!loaded) {
					loading = true;
					log("AdFramework-IronSource:Banner:requestBanner:loadBanner");
					IronSource.loadBanner(bannerLayout);
				} else if (pendingShow) {
					displayBanner();
				}
			}
		}
		
		/**
		 * These callbacks are not reposted to the handler; they update the flags and call
		 * completeRequest on whatever thread the SDK uses.
		 */
		final BannerListener listener = new BannerListener() {
			@Override
			public void onBannerAdLoaded() {
			    log("AdFramework-IronSource:Banner:onBannerAdLoaded");
				loading = false;
				loaded = true;
				callback.setAdapterState(IronSourceAdapter.ironSourceIndex, 3, true);
				completeRequest();
			}

			@Override
			public void onBannerAdLoadFailed(IronSourceError error) {
			    log("AdFramework-IronSource:Banner:onBannerAdLoadFailed:"+error);
				loading = false;
				loaded = false;
				callback.setAdapterState(IronSourceAdapter.ironSourceIndex, 3, false);
				completeRequest();
			}

			@Override
			public void onBannerAdClicked() {
			    log("AdFramework-IronSource:Banner:onBannerAdClicked");
			    callback.pause();
			}

			@Override
			public void onBannerAdScreenPresented() {
			}

			@Override
			public void onBannerAdScreenDismissed() {
			}

			@Override
			public void onBannerAdLeftApplication() {
			}
		};
		
		
		/**
		 * Preloads without showing: skipped while a load runs, while an undisplayed ad is loaded,
		 * or while a banner is shown.
		 */
		void requestBannerIfIdle() {
		    if (!loading && !loaded && state!=shownState) {
		    	loadBannerAd();
		    }
		}

		/**
		 * pendingShow is cleared so a later preload through requestBannerIfIdle stays hidden:
		 * completeRequest then keeps it loaded instead of displaying it.
		 */
		void hideBanner() {
			pendingShow = false;
			recreateBanner(false);
		}
		
		void notifyBannerShowing(boolean showing, boolean shownAtTop, int height) {
			log("AdFramework-IronSource:Banner:onBannerAdShowing:"+(showing ? "Yes" : "No")+" with height:"+height);
			callback.reportBannerShowing(showing, shownAtTop, height);
		}

		void showBannerAt(boolean atTop) {
			pendingShow = true;
			// If the banner is already shown, only its position changes and no reload happens. In
			// the requested state the position is stored for the display when the load completes.
			if(state == shownState) {
				if(shownAtTop != atTop) {
					ADFBannerAdView.setBannerPosition(atTop);
					shownAtTop = atTop;
				}
			}
			if(state == requestedState) {
				shownAtTop = atTop;
			}
			// Idle: a preloaded ad is shown at once; otherwise a load starts and completeRequest
			// displays it because pendingShow is now set.
			if(state==idleState) {
				shownAtTop = atTop;
				if(loaded) {
					displayBanner();
				} else {
					loadBannerAd();
				}
			}
		}		
	};
	
	
	void requestBanner() {
		banner.requestBannerIfIdle();
	}
	
	void hideBanner() {
		banner.hideBanner();
	}
	
	/**
	 * Besides placing the banner this shows it, since showBannerAt sets pendingShow and loads when
	 * nothing is loaded.
	 */
	void setBannerPosition(boolean shownAtTop) {
		banner.showBannerAt(shownAtTop);
	}
	
	/**
	 * Passes show and credit requests straight to the SDK. A close reports success and a failed
	 * show reports failure, both via the handler; credits go directly to the adapter.
	 */
	class OfferwallController {

		void requestCredits() {
			IronSource.getOfferwallCredits();
		}

		void show() {
			IronSource.showOfferwall();
		}
		
		final OfferwallListener listener = new OfferwallListener() {
			@Override
			public void onOfferwallOpened() {
				
			}

			@Override
			public void onOfferwallShowFailed(IronSourceError error) {
				log("AdFramework-ironSource:OfferWall:onOfferwallShowFail:"+error);
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.notifyResult(false);
					}
				});
			}

			@Override
			public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
				callback.reportOfferwallCredits(credits, totalCredits, totalCreditsFlag);
				return true;
			}

			@Override
			public void onGetOfferwallCreditsFailed(IronSourceError error) {
				log("AdFramework-ironSource:OfferWall:onGetOfferwallCreditsFail:"+error);
			}

			@Override
			public void onOfferwallClosed() {
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.notifyResult(true);
					}
				});
			}

			@Override
			public void onOfferwallAvailable(boolean available) {
				
			}
		};
	}
	
	/**
	 * showPending marks that show was called since the last load; showSucceeded records the SDK's
	 * success event. A close reports showSucceeded and reloads after 1000 ms; the report is posted
	 * first, so it reads the flag before load() clears it.
	 */
	class InterstitialController {

		void show(String placementId, String purpose) {
			showPending = true;
			showSucceeded = false;
			if(purpose.length()>0)
				IronSource.showInterstitial(purpose);
			else
				IronSource.showInterstitial();
			// The shown ad is used up, so readiness (adapter state 2) drops to false right away.
			reportReady(false);
			
		}

		void load() {
			showPending = false;
			showSucceeded = false;
			log("AdFramework-ironSource:requestInterstitial:Interstitial request");
			IronSource.loadInterstitial();
		}

		private void reportReady(boolean ready) {
			callback.setAdapterState(IronSourceAdapter.ironSourceIndex, 2, ready);
		}

		boolean showPending;
		boolean showSucceeded;
		
		final InterstitialListener listener = new InterstitialListener() {
			@Override
			public void onInterstitialAdOpened() {
			}

			@Override
			public void onInterstitialAdLoadFailed(IronSourceError error) {
				log("AdFramework-ironSource:Interstitial:onInterstitialLoadFailed:"+error);
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						reportReady(false);
					}
				});
			}

			@Override
			public void onInterstitialAdClosed() {
				log("AdFramework-ironSource:Interstitial:onInterstitialClose");
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.notifyResult(showSucceeded);						
					}
				});
				Lifecycle.gHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						load();
					}
				}, 1000);
			}
			
			@Override
			public void onInterstitialAdShowSucceeded() {
				log("AdFramework-ironSource:Interstitial:onInterstitialShowSuccess");
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						showSucceeded = true;
					}
				});				
			}

			@Override
			public void onInterstitialAdShowFailed(IronSourceError error) {
				log("AdFramework-ironSource:Interstitial:onInterstitialShowFailed:"+error);
				Lifecycle.gHandler.post(new Runnable() {
					@Override
					public void run() {
						// Reported only if show was called since the last load, which clears
						// showPending.
						if(showPending) {
							callback.notifyResult(false);							
						}
					}
				});
			}

			@Override
			public void onInterstitialAdClicked() {
			}

			@Override
			public void onInterstitialAdReady() {
			    Lifecycle.gHandler.post(new Runnable() { @Override
                public void run() {
			    	reportReady(true);
			    	log("AdFramework-ironSource:Interstitial:onInterstitialAdReadyA IsReallyReady: "+(isReady() ? " YES" : " NO"));
			    } });
				if(debugLogging) {
					Lifecycle.gHandler.postDelayed(new Runnable() { @Override
						public void run() {
						log("AdFramework-ironSource:Interstitial:onInterstitialAdReadyB IsReallyReady: "+(isReady() ? " YES" : " NO"));
					} }, 2000);
				}
			}
		};
		
		boolean isReady() {
			return IronSource.isInterstitialReady();
		}
	}

	@Override
	public boolean isInterstitialReady() {
		return interstitial.isReady();
	}

	@Override
	public void onAdStatusChanged(int which) {
		
	}

	@Override
	public boolean canShowInterstitial(String placementId) {
		// Checks only the placement cap, not whether an ad is loaded; isInterstitialReady covers
		// that.
		return !IronSource.isInterstitialPlacementCapped(placementId);
	}

	@Override
	public void requestRewardedVideo() {
		rewardedVideo.requestAvailability();
	}
}
