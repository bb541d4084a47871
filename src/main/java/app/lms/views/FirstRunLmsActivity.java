/*
 * Adds one-time first-run setup in front of the router's onCreate: a counter bonus and a fuel
 * preference chosen by whether log2.dat exists, then a DelayedStartTask posted when SyncService
 * has not started.
 */
package app.lms.views;

import raldalia.SyncService;

import android.os.Bundle;

import app.core.BaseApplication;
import app.core.DelayedStartTask;
import app.http.FormatUtils;
import app.core2.SystemUtils;

public abstract class FirstRunLmsActivity extends LmsRouterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finishing before super.onCreate makes LmsRouterActivity skip its own Launcher hand-off,
        // so the intent is routed only once.
        if (!BaseApplication.initialized) {
            BaseApplication.getInstance().routeIntent(this);
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // Run1 defaults to true and is saved as false below, so this block runs once per stored
        // preferences.
        boolean firstRun = BaseApplication.prefs.getBoolean(BaseApplication.execCheckKey("Run1"), true);
        if (firstRun) {
            final String data = BaseApplication.fileStorage.readTextFromFilesDir("log2.dat");
            int fuel;
            // Without log2.dat the counter gets 10 and fuel 34. Otherwise it gets randomInt(1,
            // 3) and fuel 17.
            if (data == null) {
                float won = 10;
                BaseApplication.settingsStore.addToCounter(won);
                fuel = 34;
            } else {
                float won = FormatUtils.randomInt(1, 3);
                BaseApplication.settingsStore.addToCounter(won);
                fuel = 17;
            }
            BaseApplication.savePrefInt("actions_fuel_left", fuel);
            BaseApplication.savePrefBoolean(BaseApplication.execCheckKey("Run1"), false);
            if (!SyncService.started)
                SystemUtils.mainHandler.postDelayed(new DelayedStartTask(), 1000);
        }

        super.onCreate(savedInstanceState);
    }
}
