/*
 * Receives picked content in two ways: through an ActivityResultLauncher registered in onCreate,
 * and through the classic onActivityResult. Both paths turn the returned intent into a JSON map of
 * file paths with PickResultActivity.getResultData and report it to listener with the fixed
 * request code 66. On API 30 and above, a second non-empty result within 2 seconds of the last
 * report is dropped, using lastResultTime. Below API 30 only the classic path reports, and only
 * for RESULT_OK. Permission, receiver and broadcast handling match BaseActivity.
 */
package app.core2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.http.FormatUtils;

public class LegacyPickActivity extends ComponentActivity {
    /**
     * Gets request code 66 whatever code the pick was started with; while null, results are
     * dropped.
     */
    public PickResultActivity.ResultListener listener;
    /**
     * Must be created in onCreate, because registerForActivityResult has to be called before the
     * activity reaches STARTED.
     */
    public ActivityResultLauncher<Intent> launcher;
    /**
     * Seconds of the last reported result; the initial -1 lets the first result through.
     */
    public long lastResultTime = -1L;
    public final ActivityResultCallback resultCallback = new ActivityResultCallback() {
        @Override
        public final void onActivityResult(Object o) {
            ActivityResult activityResult = (ActivityResult) o;
            // Below API 30 launcher results are ignored entirely.
            if (Build.VERSION.SDK_INT >= 30) {
                // resultCode is not checked; a cancelled result with no resolvable path gives an
                // empty map and is dropped.
                Intent data = activityResult.getData();
                LegacyPickActivity activity = LegacyPickActivity.this;
                // Example: after a report at second 100, a result at 102 is dropped (102 - 100 = 2
                // is not above 2), and one at 103 is reported.
                JSONObject result = PickResultActivity.getResultData(activity, data);
                // Ignore results that arrive again within a short interval
                if (result.length() != 0 && FormatUtils.nowSeconds() - activity.lastResultTime > 2) {
                    activity.lastResultTime = FormatUtils.nowSeconds();
                    if (activity.listener != null) {
                        activity.listener.onResult(66, result);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject json;
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30+ resultCode is not checked, and every branch returns before the super
            // call.
            if (PickResultActivity.getResultData(this, data).length() == 0) {
                return;
            }
            // Same handling as the launcher callback
            if (Build.VERSION.SDK_INT >= 30) {
                Intent data2 = data;
                JSONObject result = PickResultActivity.getResultData(LegacyPickActivity.this, data2);
                if (result.length() != 0 && FormatUtils.nowSeconds() - LegacyPickActivity.this.lastResultTime > 2) {
                    LegacyPickActivity.this.lastResultTime = FormatUtils.nowSeconds();
                    if (LegacyPickActivity.this.listener != null) {
                        LegacyPickActivity.this.listener.onResult(66, result);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Below API 30 only RESULT_OK results are parsed; an empty map shows a toast and returns
        // before the super call.
        if (resultCode == Activity.RESULT_OK) {
            json = PickResultActivity.getResultData(this, data);
            if (json.length() == 0) {
                BaseApplication.showToastMessage("Selection Canceled");
                return;
            }
            if (this.listener != null) {
                this.listener.onResult(66, json);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        this.launcher = registerForActivityResult(contract, this.resultCallback);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (SystemUtils.permissionRequest != null) {
            SystemUtils.permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
        // Cleared even when nothing was pending, so a later result cannot reach a stale handler.
        SystemUtils.permissionRequest = null;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // A package-less intent reaches only this app's receivers.
        if (intent.getPackage() == null) {
            intent.setPackage(getPackageName());
        }
        super.sendBroadcast(intent);
    }
}
