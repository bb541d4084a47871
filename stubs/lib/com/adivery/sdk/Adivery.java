// Stand-in for the Adivery ad SDK (com.adivery.sdk; no registry serves it). Written from its callers
// (solravia.TeachMeLMSRouter, PostView, Save/ShareCounterTask, app.obrivo.AdLoadPoller). An ad service
// cannot be had here, so it never loads or shows an ad and never grants a reward.
package com.adivery.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app id and the listeners it is given. No placement is ever loaded: isLoaded answers
 * false, and showAd tells the listeners through log() that no ad is available; the loaded, shown,
 * closed and reward callbacks never fire.
 */
public final class Adivery {
    private static final List<AdiveryListener> listeners = new ArrayList<>();
    private static Application application;
    private static String appId;

    private Adivery() {
    }

    public static void configure(Application app, String id) {
        application = app;
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void addListener(AdiveryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean isLoaded(String placementId) {
        return false;
    }

    public static void showAd(String placementId) {
        for (AdiveryListener listener : new ArrayList<>(listeners)) {
            listener.log("No ad is available" + (application == null ? " (not configured)" : ""), placementId);
        }
    }
}
