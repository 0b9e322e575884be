/*
 * Adapter that creates a bridge only for the IronSource network, in the config row whose first
 * column is "ironsource". Such a row holds the name, the app key and the user id. init registers
 * the bridge's listeners, applies consent-dependent data processing options, starts the SDK and
 * hooks the activity's pause and resume into IronSource. The banner methods forward to that bridge
 * only when init created it. Consent, do-not-sell, network tracking and validation go straight to
 * the SDK.
 */
package com.welletec.android.modules;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.facebook.ads.AdSettings;
import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.DefaultLifecycleActor;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

public class IronSourceAdapter extends AdNetworkAdapter {

    /**
     * Static, so it is shared by every instance, and it is -1 after an init whose configs lack an
     * IronSource row. The banner methods check adapters for null, which also covers the state
     * before any init.
     */
    public static int ironSourceIndex;

    @Keep
    @Override
    void init(String[][] configs, boolean testMode) {
        this.adapters = new AdNetworkBridge[configs.length];
        ironSourceIndex = findAdapterIndex(configs, "ironsource");
        if (ironSourceIndex >= 0) {
            IronSourceBridge adapter = new IronSourceBridge(this, testMode);
            // The bridge is stored before the SDK calls, so it stays in its slot even if the try
            // block below fails.
            this.adapters[ironSourceIndex] = adapter;
            String[] config = configs[ironSourceIndex];
            String appKey = config[1];
            String userId = config[2];
            String manufacturer = Build.MANUFACTURER;
            if ("Amazon".equals(manufacturer)) {
                ContentResolver contentResolver = Lifecycle.gApplicationContext.getContentResolver();
                // The default 2 covers a missing setting. Only an explicit 0 replaces the
                // configured user id with the advertising id.
                int currentValue = Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 2);
                if (currentValue == 0) {
                    userId = Settings.Secure.getString(contentResolver, "advertising_id");
                }
            }
            try {
                log(ironSourceIndex, LOG_INFO, appKey);
                if ("Amazon".equals(manufacturer)) {
                    IronSource.setUserId(userId);
                }
                IronSource.setRewardedVideoListener(adapter.rewardedVideo.listener);
                IronSource.setOfferwallListener(adapter.offerwall.listener);
                IronSource.setInterstitialListener(adapter.interstitial.listener);
                IronSource.setAdaptersDebug(testMode);
                // Reads the consent stored by command 11, so this branch depends on whether
                // consent was set before init. 1 clears the options; 0 or the unset -1 both apply
                // LDU.
                if (this.consentStatus == 1) {
                    AdSettings.setDataProcessingOptions(new String[0]);
                } else {
                    AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                }
                // The listeners and the debug flag are set above this call, so they are registered
                // before the SDK starts.
                IronSource.init(Lifecycle.gActivity, appKey);
                // Keeps IronSource paused and resumed together with the activity for as long as
                // the actor stays registered.
                Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
                    @Override
                    public void onPause() {
                        super.onPause();
                        IronSource.onPause(Lifecycle.gActivity);
                    }

                    @Override
                    public void onResume() {
                        super.onResume();
                        IronSource.onResume(Lifecycle.gActivity);
                    }
                });
                log(ironSourceIndex, LOG_SUCCESS, "Succeeded");
            } catch (RuntimeException e) {
                log(ironSourceIndex, LOG_ERROR, e.getLocalizedMessage());
            }
        }
    }

    @Override
    void hideBanner() {
        if (adapters != null && ironSourceIndex >= 0 && adapters[ironSourceIndex] != null) {
            ((IronSourceBridge) adapters[ironSourceIndex]).hideBanner();
        }
    }

    @Override
    void requestBanner() {
        if (adapters != null && ironSourceIndex >= 0 && adapters[ironSourceIndex] != null) {
            ((IronSourceBridge) adapters[ironSourceIndex]).requestBanner();
        }
    }

    @Override
    void setBannerPosition(boolean shownAtTop) {
        if (adapters != null && ironSourceIndex >= 0 && adapters[ironSourceIndex] != null) {
            ((IronSourceBridge) adapters[ironSourceIndex]).setBannerPosition(shownAtTop);
        }
    }

    @Override
    void setDoNotSell(boolean set) {
        // The flag is sent as the strings "true" or "false" under the key do_not_sell.
        IronSource.setMetaData("do_not_sell", set ? "true" : "false");
    }

    @Override
    void setConsent(boolean consentGiven) {
        IronSource.setConsent(consentGiven);
    }

    @Override
    void setTrackNetworkState(boolean track) {
        IronSource.shouldTrackNetworkState(Lifecycle.gApplicationContext, track);
    }

    @Override
    void validateIntegration() {
        IntegrationHelper.validateIntegration(Lifecycle.gActivity);
    }
}
