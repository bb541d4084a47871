package common;

import java.io.File;

/**
 * Paths of files the app saves for the user in the shared Download folder.
 */
public final class PathUtils {
    /**
     * The path of name inside dir (e.g. "PDF/" gives "PDF/name"), relative to the Download folder,
     * as FileStorage.copyToDownloads takes it. Null for a null name.
     */
    public static String resolve(String dir, String name) {
        if (name == null) {
            return null;
        }
        return new File(dir, name).getPath();
    }
}
