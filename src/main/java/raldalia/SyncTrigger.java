/*
 * Turns each completion broadcast into the next delayed sync step by posting a DelayedSyncTask on
 * the main handler. A broadcast carrying service_start waits 10 ms, so the first sync starts
 * almost at once; every other one waits the configured sync interval.
 */
package raldalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.BaseApplication;

import app.core2.SystemUtils;

public final class SyncTrigger extends BroadcastReceiver {

    public final SyncService service;

    public SyncTrigger(SyncService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The first broadcast from onStartCommand gets 10 ms; later ones wait
        // BaseApplication.syncIntervalMs.
        int interval = intent.hasExtra("service_start") ? 10 : BaseApplication.syncIntervalMs;

        SystemUtils.mainHandler.postDelayed(new DelayedSyncTask(this), interval);
    }

}
