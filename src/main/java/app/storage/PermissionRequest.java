package app.storage;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import app.core2.SystemUtils;
import app.http.PermissionGrantChecker;
import app.http.RationaleChecker;

/**
 * One runtime permission request: request() runs onGranted at once when the owner already holds
 * the permissions, otherwise asks the system under requestCode. The activities hand the answer to
 * SystemUtils.permissionRequest.handleResult, so request() keeps itself there while the system
 * dialog is open; onGranted runs when every permission was granted.
 */
public class PermissionRequest {
    public static final String tag = "PermissionRequest";

    public final Activity activity;
    public final int requestCode;
    public final String[] permissions;
    public final Runnable onGranted;
    public final PermissionGrantChecker grantChecker;
    public final RationaleChecker rationaleChecker;

    public PermissionRequest(Activity activity, int requestCode, String[] permissions, Runnable onGranted,
                             PermissionGrantChecker grantChecker, RationaleChecker rationaleChecker) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.grantChecker = grantChecker;
        this.rationaleChecker = rationaleChecker;
    }

    public void request() {
        if (grantChecker.isGranted(permissions)) {
            onGranted.run();
            return;
        }
        SystemUtils.permissionRequest = this;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onGranted.run();
    }
}
