package app.core;

import android.content.Context;
import android.content.Intent;

import raldalia.SyncService;

/**
 * Starts the background sync (SyncService) on the first run of the main screen, posted with a
 * delay by FirstRunLmsActivity when no sync chain is running yet.
 */
public final class DelayedStartTask implements Runnable {

    @Override
    public void run() {
        if (SyncService.started) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        context.startService(new Intent(context, SyncService.class));
    }
}
