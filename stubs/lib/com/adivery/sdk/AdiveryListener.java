// Stand-in for the Adivery ad SDK (com.adivery.sdk; no registry serves it): the listener apps extend.
// Written from its caller app.obrivo.RewardAdListener. The stand-in calls only log().
package com.adivery.sdk;

/** Ad events; each does nothing unless overridden. */
public abstract class AdiveryListener {
    public void log(String message, String placementId) {
    }

    public void onInterstitialAdLoaded(String placementId) {
    }

    public void onRewardedAdLoaded(String placementId) {
    }

    public void onAppOpenAdLoaded(String placementId) {
    }

    public void onRewardedAdShown(String placementId) {
    }

    public void onRewardedAdClosed(String placementId, boolean isRewarded) {
    }

    public void onInterstitialAdClosed(String placementId) {
    }
}
