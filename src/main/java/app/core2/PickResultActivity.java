/*
 * Plain Activity base, plus the shared parser that turns a picker result intent into a JSON object
 * of local paths. The static getResultData is also used by BaseActivity and LegacyPickActivity.
 * onActivityResult here forwards non-empty results to resultListener with the original request
 * code. Permission, receiver and broadcast handling match the other bases, except that
 * onRequestPermissionsResult does not call super.
 */
package app.core2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.storage.UriPaths;
import app.json.JsonUtils;

public abstract class PickResultActivity extends Activity {
    public PickResultActivity.ResultListener resultListener;

    public interface ResultListener {
        /**
         * Gets the request code and the path map built by getResultData.
         */
        void onResult(int i, JSONObject jsonObject);
    }

    /**
     * Collects the paths of all picked URIs (multiple clip items or a single data URI)
     * into a JSON object whose keys and values are both the path.
     */
    public static JSONObject getResultData(Context context, Intent intent) {
        // Any exception, including one from a null intent, is caught and leaves an empty object,
        // so callers only need to check length.
        JSONObject json = new JSONObject();
        try {
            ClipData data = intent.getClipData();
            // ClipData is read first, because multi-select pickers return items there; the single
            // data URI is used only when ClipData is absent.
            if (data != null) {
                Uri[] uriList = new Uri[data.getItemCount()];
                for (int i = 0; i < data.getItemCount(); i++) {
                    uriList[i] = data.getItemAt(i).getUri();
                }
                for (Uri uris : uriList) {
                    // Each path is used as both key and value; URIs that resolve to null are
                    // skipped, and entries added before a later failure are kept.
                    String uris2 = UriPaths.getPath(context, uris);
                    if (uris2 != null) {
                        json = JsonUtils.put(json, uris2, uris2);
                    }
                }
            } else {
                String path = UriPaths.getPath(context, intent.getData());
                if (path != null) {
                    json = JsonUtils.put(json, path, path);
                }
            }
        } catch (Exception e) {
        }
        if (json.length() >= 1) {
            return json;
        }
        return new JSONObject();
    }

    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject json;
        // Requires RESULT_OK, at least one path and a listener; otherwise the result is dropped,
        // and super is never called.
        if (resultCode == Activity.RESULT_OK && (json = getResultData(this, data)).length() >= 1 && this.resultListener != null) {
            this.resultListener.onResult(requestCode, json);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (SystemUtils.permissionRequest != null) {
            SystemUtils.permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
        SystemUtils.permissionRequest = null;
    }

    @Override
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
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
        if (intent.getPackage() == null) {
            intent.setPackage(getPackageName());
        }
        super.sendBroadcast(intent);
    }
}
