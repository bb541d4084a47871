package app.http;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.storage.PermissionRequest;

/**
 * Permission checks and the storage permission request the file pickers and savers use. From API
 * 29 on, shared storage is reached without READ/WRITE_EXTERNAL_STORAGE, so the storage check
 * passes there.
 */
public class PermissionHelper {

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        for (String permission : FileStorage.storagePermissions) {
            if (!hasPermission(permission, context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the gallery/file picker for mimeType may open: images need READ_MEDIA_IMAGES from
     * API 33 on, everything needs READ_EXTERNAL_STORAGE below it; other types need nothing from 33 on.
     */
    public static boolean canPickType(Activity activity, String mimeType) {
        if (Build.VERSION.SDK_INT >= 33) {
            return !mimeType.trim().startsWith("image/") || hasPermission(Manifest.permission.READ_MEDIA_IMAGES, activity);
        }
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity);
    }

    /** Whether the file at path can be read by the app. */
    public static boolean canRead(Context context, String path) {
        return path != null && new File(path).canRead();
    }

    /** A request for the storage permissions that runs onGranted once they are held. */
    public static PermissionRequest requestStoragePermission(Activity activity, Runnable onGranted) {
        return new PermissionRequest(activity, 127, FileStorage.storagePermissions, onGranted,
                new PermissionGrantChecker(activity), new RationaleChecker(activity));
    }
}
