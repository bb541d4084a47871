/*
 * Routes picked-content results and permission results to shared handlers, and keeps this
 * activity's broadcasts inside the app. onActivityResult turns a successful result into a JSON map
 * of picked paths with PickResultActivity.getResultData and hands it to resultListener. Permission
 * results go to the single pending request in SystemUtils.permissionRequest, which is then
 * cleared. The receiver and broadcast overrides register receivers as not exported and point
 * package-less intents at this app.
 */
package app.core;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import app.core2.PickResultActivity;
import app.core2.SystemUtils;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Must be set before a pick is started; while it is null, results are parsed and then dropped.
     */
    public PickResultActivity.ResultListener resultListener;

    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject json;
        if (resultCode == Activity.RESULT_OK) {
            json = PickResultActivity.getResultData(this, data);
            // An empty map means no picked URI resolved to a path; returning here also skips the
            // super call.
            if (json.length() == 0) {
                return;
            }
            if (this.resultListener != null) {
                this.resultListener.onResult(requestCode, json);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (SystemUtils.permissionRequest != null) {
            SystemUtils.permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
        // Cleared even when no request was pending, so a later permission result cannot reach a
        // stale handler.
        SystemUtils.permissionRequest = null;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 34 and above the AndroidX helper applies the not-exported flag, which the
        // platform requires there for context-registered receivers.
        if (SystemUtils.isSdkAtLeast(34)) {
            return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // 4: receiver not exported
            return super.registerReceiver(receiver, filter, 4);
        }
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public final void sendBroadcast(Intent intent) {
        // A package-less intent is limited to this app's package, so only its own receivers get
        // it; an intent that already names a package is sent unchanged.
        if (intent.getPackage() == null) {
            intent.setPackage(getPackageName());
        }
        super.sendBroadcast(intent);
    }
}
