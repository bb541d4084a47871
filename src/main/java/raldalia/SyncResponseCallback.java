/*
 * Handles the server's answer to an update request and then restarts the sync loop by sending the
 * completion broadcast. An answer that is not JSON only shows a short toast the first time. An
 * update flag stores a marker file, shows a version dialog and stops the service. A rejected login
 * clears stored data and ends the cycle early. Otherwise the settings in the answer are saved and
 * the new last_update value is kept for the next request.
 */
package raldalia;

import app.attach.BackgroundTask;

import android.content.Context;
import android.content.Intent;

import app.core.BaseApplication;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core2.SystemUtils;

import app.http.FileStorage;

import app.json.JsonUtils;

public final class SyncResponseCallback extends ResponseCallback {

    public final DelayedSyncTask task;

    public SyncResponseCallback(DelayedSyncTask task, Context context) {

        super(context);
        this.task = task;
    }

    /**
     * Raw byte answers are ignored; only the string path in onResult is handled.
     */
    @Override
    public void onBytes(byte[] response) {

    }

    @Override
    public void onResult(String response) {

        SyncService service = task.trigger.service;

        final JSONObject userItem;

        final JSONObject response_jobj = JsonUtils.parseObject(response);
        if (response_jobj == null) {
            // Only the first failure is reported to the user
            if (service.errorCount == 0) {
                service.errorCount++;
                if (response != null) {
                    // Shows at most 29 characters: a 100-character answer is cut to 29, and a
                    // 10-character answer to 9.
                    final int sub = response.length() >= 30 ? 29 : Math.max(0, response.length() - 1);
                    app.core2.BaseApplication.showToastMessage("Sync Service Error :\n\n" + response.substring(0, sub));
                }
            }
        } else if (response_jobj.has("update")) {
            // The service is stopped, but the completion broadcast at the end of the method is
            // still sent.
            FileStorage.saveTextToFilesDir(BaseApplication.fileStorage.updateFileName, "1");
            BaseApplication.showVersionDialog(app.core2.BaseApplication.getAppContext());

            service.stopSelf();
        } else {
            if (response_jobj.has("login")) {
                Object login = JsonUtils.get("login", response_jobj);
                if (login instanceof Boolean && !((Boolean) login)) {

                    // The login was rejected: remove the stored login data and the log
                    FileStorage.deleteFile(FileStorage.filesDir + "/" + BaseApplication.fileStorage.usersDir + "/" + BaseApplication.fileStorage.pointFile);
                    FileStorage.deleteFile(FileStorage.filesDir + "/log.dat");

                    app.core2.BaseApplication.toastResource(R.string.str_login_failed_reseting_intel);

                    BackgroundTask backgroundTask = new BackgroundTask();
                    // The BackgroundTask runs on the main handler after 4000 ms, after the toast
                    // is shown.
                    SystemUtils.mainHandler.postDelayed(backgroundTask, 4000);

                    service.sendBroadcast(new Intent("ir.fallon.syncService.compelete"));
                    // Returns before last_update is stored, so the next request asks with the
                    // older value.
                    return;
                }
            }

            long last_update = JsonUtils.getLong("last_update", response_jobj);

            if (last_update > -1) {

                if (response_jobj.has("exec")) {
                    // The exec and message keys are dropped so that applySettings only sees data
                    // keys.
                    response_jobj.remove("exec");
                }

                if (response_jobj.has("message")) {
                    response_jobj.remove("message");
                }

                if (response_jobj.has("android_settings")) {

                    userItem = JsonUtils.getObject("android_settings", response_jobj);
                    if (userItem != null) {
                        BaseApplication.settingsStore.createTables();
                        BaseApplication.settingsStore.saveSettings(userItem);
                    }
                    response_jobj.remove("android_settings");
                }

                if (response_jobj.length() != 0) {
                    // Handled after android_settings is removed, so that key is only processed
                    // once.
                    SyncService.applySettings(response_jobj);
                }

                // Stored only after the settings are applied; runUpdate reads this value to build
                // the next request path.
                app.core2.BaseApplication.savePrefLong("last_update", last_update);
            }
        }

        task.trigger.service.sendBroadcast(new Intent("ir.fallon.syncService.compelete"));
    }
}
