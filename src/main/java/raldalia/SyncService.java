/*
 * Runs the background sync loop as a started Android service. onStartCommand sets the static
 * started flag and sends a completion broadcast marked service_start. SyncTrigger then posts a
 * DelayedSyncTask, whose request callback sends another completion broadcast, and the cycle
 * continues at the configured interval. SyncReceiver starts the service once the app is
 * initialised and a network is up. An ordered finish broadcast stops the service, and onDestroy
 * clears started so it can start again.
 */
package raldalia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import app.core.BaseApplication;
import app.core.Downloader;

import app.profile.ProfileApi;

import androidx.core.content.ContextCompat;

import app.net.ResponseCallback;

import org.json.JSONObject;

import app.core2.SystemUtils;

import app.json.JsonUtils;

public class SyncService extends Service {

    public final SyncTrigger completeReceiver = new SyncTrigger(this);

    /**
     * Stops the service only for ordered broadcasts of the finish action; a plain broadcast of
     * that action is ignored.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOrderedBroadcast()) {
                stopSelf();
            }
        }
    };

    /**
     * Counts unparsable answers; SyncResponseCallback reports an error only while this is 0, so at
     * most one toast appears per service instance.
     */
    public int errorCount = 0;

    /**
     * Each module key found in the answer makes its store init and then process that object
     * asynchronously; missing keys are skipped.
     */
    static public void applySettings(JSONObject json) {

        if (json == null) {
            return;
        }

        JSONObject temp = JsonUtils.getObject("com_user", json);
        if (temp != null) {
            BaseApplication.userProfile.init();
            BaseApplication.userProfile.processItemAsync(temp);
        }

        temp = JsonUtils.getObject("com_social", json);
        if (temp != null) {
            BaseApplication.matchStore.init();
            BaseApplication.matchStore.processItemAsync(temp);
        }

        temp = JsonUtils.getObject("com_lms", json);
        if (temp != null) {
            BaseApplication.lmsStore.init();
            BaseApplication.lmsStore.processItemAsync(temp);
        }

        temp = JsonUtils.getObject("com_commerce", json);
        if (temp != null) {
            BaseApplication.commerceStore.init();
            BaseApplication.commerceStore.processItemAsync(temp);
        }

        temp = JsonUtils.getObject("com_messenger", json);
        if (temp != null) {
            BaseApplication.chatStore.init();
            BaseApplication.chatStore.processItemAsync(temp);
        }

        temp = JsonUtils.getObject("com_tube", json);
        if (temp != null) {
            BaseApplication.tubeStore.init();
            BaseApplication.tubeStore.processItemAsync(temp);
        }

        final JSONObject appSettings = JsonUtils.getObject(BaseApplication.appFolder, json);
        if (appSettings != null) {

            // The download step for the app's own settings runs on the main handler 800 ms later,
            // after the module stores have been given their data.
            SystemUtils.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    BaseApplication.getInstance().directDownloadUrl(appSettings);
                }
            }, 800);
        }
    }

    public static void runUpdate(ResponseCallback responseCallback) {

        // The request path holds the stored last_update, or 1 if none was saved yet, so a stored
        // 1700 gives "update/last_update:1700". It runs on the shared thread pool, away from the
        // main thread.
        Downloader.createTask(responseCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ProfileApi.userPath("update/last_update:" + app.core2.BaseApplication.prefs.getLong("last_update", 1L))});
    }

    static public class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!BaseApplication.initialized) {
                return;
            }

            if (!SystemUtils.isNetworkConnected()) {
                return;
            }

            // The static started flag keeps the service from being started again while a loop is
            // running.
            if (started) {
                return;
            }

            context.startService(new Intent(context, SyncService.class));

            context.sendBroadcast(new Intent("ir.farsatech.adk.networkconnected.action").setPackage(context.getPackageName()));
        }
    }

    /**
     * Static, so it is shared by the receiver and every service instance; set in onStartCommand
     * and cleared in onDestroy.
     */
    public static boolean started;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (started) {
            return START_NOT_STICKY;
        }
        // An uninitialised app or a Background_Sync extra leaves the service up without starting
        // the loop.
        if (!BaseApplication.initialized || intent.hasExtra("Background_Sync")) {
            return START_STICKY_COMPATIBILITY;
        }

        started = true;
        // Triggers the first sync almost immediately
        sendBroadcast(new Intent("ir.fallon.syncService.compelete").putExtra("service_start", true));

        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // Registration happens only when no loop is running, so the two receivers are not
        // registered twice.
        if (started) {
            return;
        }

        registerReceiver(completeReceiver, new IntentFilter("ir.fallon.syncService.compelete"));
        registerReceiver(finishReceiver, new IntentFilter("ir.fallon.syncService.finish"));
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        started = false;

        unregisterReceiver(completeReceiver);
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        // From API 34 registration goes through ContextCompat; from API 26 the receivers are
        // registered as not exported.
        if (SystemUtils.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }

        // Older releases use the plain registration, with no export flag.
        return super.registerReceiver(receiver, filter);
    }
}
