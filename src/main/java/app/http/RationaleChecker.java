package app.http;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Tells a PermissionRequest whether the system would show a rationale for any of its
 * permissions, i.e. the user turned it down before without choosing "don't ask again".
 */
public class RationaleChecker {
    public final Activity activity;

    public RationaleChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean canShowRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
