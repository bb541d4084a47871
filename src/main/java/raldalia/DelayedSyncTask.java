/*
 * Runs one step of the repeating sync loop after SyncTrigger's delay has passed. Without a network
 * it just sends the completion broadcast, so the trigger schedules another try. With a network and
 * sync enabled it starts an update request whose callback sends the next broadcast. When sync is
 * disabled nothing is sent, so the loop stops.
 */
package raldalia;

import android.content.Context;
import android.content.Intent;

import app.core.BaseApplication;

import app.core2.SystemUtils;

public final class DelayedSyncTask implements Runnable {

    public final SyncTrigger trigger;

    public DelayedSyncTask(SyncTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {

        if (!SystemUtils.isNetworkConnected()) {
            SyncService service = trigger.service;
            service.sendBroadcast(new Intent("ir.fallon.syncService.compelete"));
            return;
        }

        if (BaseApplication.syncEnabled) {

            Context context = app.core2.BaseApplication.getAppContext();
            SyncResponseCallback syncResponseCallback = new SyncResponseCallback(this, context);

            SyncService.runUpdate(syncResponseCallback);
        }
    }
}
