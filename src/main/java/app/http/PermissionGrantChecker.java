package app.http;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells a PermissionRequest whether its owner already holds every permission it asks for.
 */
public class PermissionGrantChecker {
    public final Activity activity;

    public PermissionGrantChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
