package common;

import java.io.File;

import app.http.FileStorage;

/**
 * Paths of files the app saves for the user under its external files folder.
 */
public final class PathUtils {
    /**
     * The full path of name inside dir (e.g. "PDF/"), under the app's external files folder; the
     * folder is created when missing. Null when there is no storage or the folder cannot be made.
     */
    public static String resolve(String dir, String name) {
        if (FileStorage.externalFilesDir == null || name == null) {
            return null;
        }
        File folder = new File(FileStorage.externalFilesDir, dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, name).getAbsolutePath();
    }
}
