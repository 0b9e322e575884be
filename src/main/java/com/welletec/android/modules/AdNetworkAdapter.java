/*
 * Base for ad mediation adapters that are driven by native code through numbered commands. The
 * native side calls dispatch and checkAvailability, and the Java side answers through the native
 * method c with log lines, adapter state, show results, revenue, banner state and offerwall
 * credits. Command 0 must come first: the subclass init fills adapters, one slot per config row.
 * Every per-network command then finds its AdNetworkBridge by that row index, and broadcast
 * commands reach each non-null slot.
 */
package com.welletec.android.modules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.welletec.gametech.activity.Lifecycle;

public abstract class AdNetworkAdapter {
    /**
     * Levels passed as the second argument of log.
     */
    public static final Integer LOG_DEBUG = 0;
    public static final Integer LOG_INFO = 1;
    public static final Integer LOG_ERROR = 2;
    public static final Integer LOG_SUCCESS = 3;
    /**
     * Indexed like the config rows given to init. It is null before init, and a slot stays null
     * when no bridge was created for that row.
     */
    AdNetworkBridge[] adapters;
    /**
     * -1 means no choice recorded yet, 1 means consent given and 0 means refused. Command 11 is
     * the only code in this class that changes it.
     */
    protected int consentStatus = -1;
    /**
     * Placement of the most recent rewarded video show, taken from args[3] of command 2.
     */
    public String placementName;
    abstract void init(String[][] configs, boolean testMode);

    abstract void requestBanner();

    abstract void hideBanner();

    abstract void setConsent(boolean consentGiven);

    abstract void setBannerPosition(boolean shownAtTop);

    abstract void setDoNotSell(boolean set);

    abstract void setTrackNetworkState(boolean track);

    abstract void validateIntegration();

    /**
     * Native entry point. In the shown code, code 0 logs, 1 sets adapter state, 2 reports a show
     * result, 4 reports revenue, 6 and 7 return a Boolean in slot 0, 8 reports the banner's state and
     * 9 reports offerwall credits.
     */
    private native Object[] c(int code, Object[] args);

    /**
     * Sends a show result back through native code 2.
     */
    void notifyResult(Boolean result) {
        c(2, new Object[]{result});
    }

    // Handles numbered commands; kept for invocation from outside the Java code
    @Keep
    private void dispatch(int code, Object[] args) {
        switch (code) {
            case 0: {
                // The rows arrive as an Object[] of String[]. Each row is cast one by one because
                // an Object[] cannot itself be cast to String[][].
                Object[] rawConfigs = (Object[]) args[0];
                String[][] configs = new String[rawConfigs.length][];
                for (int i = 0; i < rawConfigs.length; i++) {
                    configs[i] = (String[]) rawConfigs[i];
                }
                init(configs, ((Boolean) args[1]).booleanValue());
                return;
            }
            case 1: {
                // args[0] is the adapter index and must be within the array's bounds. args[1]
                // selects pause (0), rewarded video request (1) or interstitial load (2), and
                // other values are ignored.
                AdNetworkBridge[] bridges = this.adapters;
                // A null adapter slot, for instance a network missing from the configs, is skipped.
                if (bridges != null && bridges[((Integer) args[0]).intValue()] != null) {
                    AdNetworkBridge adapter = bridges[((Integer) args[0]).intValue()];
                    switch (((Integer) args[1]).intValue()) {
                        case 0:
                            adapter.onHostPaused();
                            return;
                        case 1:
                            adapter.requestRewardedVideo();
                            return;
                        case 2:
                            adapter.loadInterstitial();
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
            case 2: {
                // args[1] is the format: 0 offerwall, 1 rewarded video, 2 interstitial. args[2] to
                // args[4] carry the strings for that format.
                int format = ((Integer) args[1]).intValue();
                AdNetworkBridge[] bridges = this.adapters;
                if (bridges != null && bridges[((Integer) args[0]).intValue()] != null) {
                    AdNetworkBridge adapter = bridges[((Integer) args[0]).intValue()];
                    switch (format) {
                        case 0:
                            adapter.showOfferwall((String) args[2]);
                            return;
                        case 1:
                            this.placementName = (String) args[3];
                            adapter.showRewardedVideo((String) args[2], (String) args[3], (String) args[4]);
                            return;
                        case 2:
                            // An interstitial that is not loaded is answered with false right away
                            // instead of calling the bridge.
                            if (!adapter.isInterstitialReady()) {
                                notifyResult(false);
                                return;
                            } else {
                                adapter.showInterstitial((String) args[2], (String) args[3]);
                                return;
                            }
                        default:
                            return;
                    }
                } else {
                    // With no adapters yet, or none in the slot, rewarded and interstitial requests
                    // still get a false result, so the caller is not left waiting; offerwall gets no
                    // reply.
                    switch (format) {
                        case 1:
                            notifyResult(false);
                            return;
                        case 2:
                            notifyResult(false);
                            return;
                        default:
                            return;
                    }
                }
            }
            case 3: {
                AdNetworkBridge[] bridges = this.adapters;
                if (bridges != null) {
                    AdNetworkBridge adapter = bridges[((Integer) args[0]).intValue()];
                    if (adapter != null) {
                        // args[1] is handed to the bridge unchanged.
                        adapter.requestOfferwallCredits((String) args[1]);
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                AdNetworkBridge[] bridges = this.adapters;
                if (bridges != null) {
                    // Status and state changes are broadcast to every created bridge, not to a
                    // single index.
                    for (AdNetworkBridge adapter : bridges) {
                        if (adapter != null) {
                            adapter.onAdStatusChanged(((Integer) args[0]).intValue());
                        }
                    }
                    return;
                }
                return;
            }
            case 5: {
                AdNetworkBridge[] bridges = this.adapters;
                if (bridges != null) {
                    for (AdNetworkBridge adapter : bridges) {
                        if (adapter != null) {
                            adapter.onAdStateChanged(((Integer) args[0]).intValue());
                        }
                    }
                    return;
                }
                return;
            }
            case 6:
                setBannerPosition(((Boolean) args[0]).booleanValue());
                return;
            case 7:
                hideBanner();
                return;
            case 8:
                validateIntegration();
                return;
            case 10:
                requestBanner();
                return;
            // Code 9 is answered by checkAvailability, and any code without a case here is
            // ignored.
            case 11: {
                Boolean consentGiven = (Boolean) args[0];
                // The choice is stored as 1 or 0 under SHARED_CONSENT_STATUS and also kept in
                // consentStatus, so a later init can read it. This needs Lifecycle.gActivity to be
                // set.
                SharedPreferences.Editor editor = Lifecycle.gActivity.getSharedPreferences("com.welletec.android.trunk", Context.MODE_PRIVATE).edit();
                editor.putInt("SHARED_CONSENT_STATUS", consentGiven.booleanValue() ? 1 : 0);
                editor.apply();
                this.consentStatus = consentGiven.booleanValue() ? 1 : 0;
                setConsent(consentGiven.booleanValue());
                return;
            }
            case 12:
                setTrackNetworkState(((Boolean) args[0]).booleanValue());
                return;
            case 13:
                setDoNotSell(((Boolean) args[0]).booleanValue());
                return;
            default:
                return;
        }
    }

    @Keep
    private boolean checkAvailability(int code, Object[] args) {
        if (code != 9) {
            return false;
        }
        int format = ((Integer) args[0]).intValue();
        String style = (String) args[1];
        if (this.adapters != null) {
            boolean result = false;
            for (int i = 0; i < this.adapters.length; i++) {
                if (this.adapters[i] != null) {
                    switch (format) {
                        case 1:
                            result = this.adapters[i].canShowRewardedVideo(style);
                            break;
                        case 2:
                            result = this.adapters[i].canShowInterstitial(style);
                            break;
                        default:
                            return true;
                    }
                    if (result) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    void setAdapterState(Integer adapterIndex, Integer adFormat, Boolean available) {
        c(1, new Object[]{adapterIndex, adFormat, available});
    }

    void log(Integer adapterIndex, Integer level, String message) {
        c(0, new Object[]{adapterIndex, level, message});
    }

    public void reportOfferwallCredits(Integer credits, Integer totalCredits, boolean totalCreditsFlag) {
        c(9, new Object[]{credits, totalCredits, Boolean.valueOf(totalCreditsFlag)});
    }

    public void reportRevenue(Double costPerImpression, String currencyCode, String networkName, Boolean fraudAlert) {
        c(4, new Object[]{costPerImpression, currencyCode, networkName, fraudAlert});
    }

    /**
     * Reads the Boolean that native code 7 returns in slot 0 of its reply.
     */
    public boolean isAdsEnabled() {
        return ((Boolean) c(7, null)[0]).booleanValue();
    }

    public boolean isTestModeOn() {
        return ((Boolean) c(6, null)[0]).booleanValue();
    }

    /**
     * Matches only the first column of each config row, case-sensitively. For example, {{"admob",
     * ...}, {"ironsource", ...}} searched for "ironsource" gives 1, and a name absent from every
     * row gives -1.
     */
    protected int findAdapterIndex(String[][] adNetworkList, String adapterName) {
        for (int i = 0; i < adNetworkList.length; i++) {
            if (adNetworkList[i][0].equals(adapterName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reports through native code 8 whether the banner shows, on which side and at what height.
     */
    public void reportBannerShowing(boolean showing, boolean shownAtTop, int height) {
        c(8, new Object[]{Boolean.valueOf(showing), Boolean.valueOf(shownAtTop), Integer.valueOf(height)});
    }

    /**
     * Sends native code 10 with no arguments.
     */
    public void pause() {
        c(10, null);
    }
}
