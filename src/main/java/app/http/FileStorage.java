/*
 * Keeps static app storage locations and file helpers for reading and writing files under the
 * app's own directories and for publishing files to the shared Downloads collection. The
 * constructor must run before methods that use appContext or filesDir, and the first context it
 * receives is kept. Publishing goes from createMediaUri, which inserts a MediaStore row, to
 * openMediaOutputStream, then writeString or copyStreamWithProgress to fill it, then
 * scanMediaFile. Copies report through the shared static copySucceeded flag, which the copy tasks
 * set when they finish.
 */
package app.http;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Objects;

import app.attach.AppUtils;
import app.core2.BaseApplication;
import app.storage.UriPaths;

@SuppressLint("NewApi")
public class FileStorage {

    /**
     * A Storage folder inside the app's internal files directory, created by the constructor.
     */
    public static File storageDir;
    /**
     * The shared storage root, derived in the constructor by trimming the external files directory
     * path.
     */
    public static File externalRoot;
    public static File externalFilesDir;
    public static File filesDir;
    public static Context appContext;

    /**
     * Written by the copy tasks each time they finish, true on success and false on any exception,
     * so it holds only the latest copy's outcome.
     */
    public static boolean copySucceeded = true;

    /** The permissions reading and writing shared storage needs before API 29. */
    public static final String[] storagePermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public FileStorage(Context context) {
        // Only the first call initializes the statics; later contexts are ignored.
        if (appContext != null) {
            return;
        }
        if (appContext == null) {
            appContext = context;
        }

        if (filesDir == null) {
            Environment.getDataDirectory();
            filesDir = appContext.getFilesDir();
            storageDir = new File(filesDir.getAbsolutePath() + "/Storage");
            if (!storageDir.exists()) {
                storageDir.mkdir();
                storageDir.mkdirs();
            }

            String extRoot = "" + appContext.getExternalFilesDir(null).getAbsolutePath();
            // Stripping the app-specific suffix turns, for example,
            // /storage/emulated/0/Android/data/com.example.app/files into /storage/emulated/0.
            extRoot = extRoot.replace("/Android/data/" + appContext.getPackageName() + "/files", "");
            extRoot = extRoot.replace("//", "/");

            externalRoot = new File(extRoot);
            externalFilesDir = appContext.getExternalFilesDir(null);
        }
    }


    /**
     * Broadcasts a scan request for the collection. It then scans the file's path under the
     * public media directory.
     */
    public static void scanMediaFile(String mediaDirectory, String fileName, Uri collection) {
        Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        i.setData(collection);
        BaseApplication.broadcastIntent(null, i);
        // fileName may include subfolders, since it is resolved against the public directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(mediaDirectory), fileName);

        MediaScannerConnection.scanFile
                (appContext, new String[]{file.toString()},
                        null,
                        null);

    }


    /**
     * Returns false if the source cannot be opened, the MediaStore entry cannot be created, or the
     * copy fails; targetFileFullPath is relative to Downloads and may hold subfolders.
     */
    public static boolean copyToDownloads(String sourceFileFullPath, String targetFileFullPath, ProgressDialogBuilder progress) {
        final String MediaDirectory = Environment.DIRECTORY_DOWNLOADS;
        FileInputStream inputStream = null;
        boolean done;
        try {
            inputStream = new FileInputStream(sourceFileFullPath);
        } catch (Exception ignored) {
        }
        OutputStream copy = openMediaOutputStream(MediaDirectory, targetFileFullPath,
                MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        // Short-circuits, so the copy runs only when both streams were opened.
        done = inputStream != null && copy != null
                && copyStreamWithProgress(inputStream, copy, progress);
        // When only one stream opened, no copy ran, so that stream is closed here; when both
        // opened, the copy task closes them.
        if (inputStream != null && copy == null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (inputStream == null && copy != null) {
            try {
                copy.close();
            } catch (IOException ignored) {
            }
        }
        if (!done) return done;
        // The media scan runs only after a successful copy.
        if (done) scanMediaFile(MediaDirectory, targetFileFullPath, MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        return done;
    }


    public static boolean writeBytes(String fullPath, byte[] input) {
        if (fullPath == null) return false;
        if (input == null) return false;

        File file = new File(fullPath);
        FileOutputStream outputStream;
        try {
            // The parent directory is not created, so a missing parent makes createNewFile throw
            // and the method return false.
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            // An existing file is truncated and overwritten, not appended to.
            outputStream = new FileOutputStream(file);
            outputStream.write(input);
            outputStream.close();
            return true;
        } catch (Exception ignored) {

        }
        return false;
    }

    public static boolean saveTextToFilesDir(String fileName, String text) {
        // filesDir is null until the constructor has run.
        if (filesDir == null) return false;
        String fullPath = filesDir.getAbsolutePath() + "/" + fileName;
        if (fullPath == null) return false;
        if (text == null) return false;

        File file = new File(fullPath);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // writeString closes fos, so no close is needed here.
            return writeString(fos, text);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Splits the target into a folder and a display name. With MediaDirectory Download and target
     * docs/a.pdf, RELATIVE_PATH becomes Download/docs, DISPLAY_NAME becomes a.pdf and the MIME
     * type is application/pdf; null is returned if the insert fails.
     */
    public static Uri createMediaUri(String MediaDirectory, String targetFileFullPath, Uri contentUri) {
        String fullPath = AppUtils.concat3(MediaDirectory, "/", targetFileFullPath);
        String relativePath = new File(targetFileFullPath).getParent();
        if (relativePath != null && relativePath.length() >= 1) {
            // A leading slash is dropped so /docs/a.pdf also yields the folder docs.
            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1);
            }
            if (relativePath.endsWith("/")) {
                relativePath = relativePath.substring(0, relativePath.length() - 1);
            }
            targetFileFullPath = new File(targetFileFullPath).getName();
        }

        String mimeType = getMimeType(fullPath);
        Uri uri = null;

        try {
            ContentResolver resolver = appContext.getContentResolver();
            if (relativePath != null && relativePath.length() >= 1) {
                MediaDirectory += "/" + relativePath;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, targetFileFullPath);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // RELATIVE_PATH and MediaStore.Downloads exist from API 29 onward, which the
            // class-level NewApi suppression keeps lint from flagging.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, MediaDirectory);
            uri = resolver.insert(contentUri, contentValues);
        } catch (Exception ignored) {

        }
        return uri;
    }

    public static boolean copyFileAsync(FileInputStream in, FileOutputStream out, Runnable onDone) {
        // new Handler() binds to the calling thread's Looper, so the copy runs later on that
        // thread, and the caller's thread must have a Looper.
        new Handler().post(new CompletingCopyTask(in, out, onDone));
        return copySucceeded;
    }

    /**
     * The task closes both streams on success and on failure, so the caller gives up ownership of
     * them.
     */
    public static boolean copyStreamWithProgress(FileInputStream in,
                                                 OutputStream out, ProgressDialogBuilder dialog) {
        // The copy runs here, so the result is this copy's.
        new ProgressCopyTask(dialog, in, out).run();
        return copySucceeded;
    }

    public static boolean deleteFile(String fullPath) {
        if (fullPath == null) return false;

        File file = new File(fullPath);
        // A file that is already absent counts as deleted.
        if (!file.exists()) return true;
        return file.delete();
    }

    public static String readTextFile(String fullPath) {
        File file = new File(fullPath);
        // A missing path or a directory gives null; an unreadable file yields whatever text was
        // read so far, possibly empty.
        if (!file.isFile()) return null;
        BufferedReader reader = null;
        String text = "";

        try {
            reader = new BufferedReader((new FileReader(file)));

            String line = null;

            // Lines are joined with \n and the final terminator is dropped, so a\r\nb\n reads as
            // a\nb.
            while ((line = reader.readLine()) != null) {
                if (text.length() == 0) text += line;
                else
                    text += "\n" + line;
            }
            reader.close();
        } catch (Exception e) {

        }
        return text;
    }

    public static byte[] readBytes(String fullPath) {
        File file = new File(fullPath);
        if (file.exists()) {
            try {
                BufferedInputStream bfis = new BufferedInputStream(new FileInputStream(file));
                // The buffer is sized to the file's length and filled by one read call.
                int ln = (int) file.length();
                byte[] buffer = new byte[ln];
                bfis.read(buffer, 0, ln);
                bfis.close();
                return buffer;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static String readTextFromFilesDir(String fileName) {
        // filesDir is null until the constructor has run, so this returns null before then.
        if (filesDir == null) return null;
        String fullPath = filesDir.getAbsolutePath() + "/" + fileName;
        return readTextFile(fullPath);
    }

    public static boolean writeString(OutputStream OutputStream, String text) {
        if (OutputStream == null) return false;
        if (text == null) return false;
        try {
            // getBytes() with no argument uses the platform default charset, which is UTF-8 on
            // Android.
            InputStream is = new ByteArrayInputStream(text.getBytes());
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            OutputStream.write(buffer);
            is.close();
            // The output stream is closed here on success, so callers hand it over.
            OutputStream.close();
            return true;
        } catch (java.lang.Exception ignored) {

        }
        return false;
    }

    public static boolean saveToDownloads(String fileName, String text) {
        final String MediaDirectory = Environment.DIRECTORY_DOWNLOADS;
        // A failed MediaStore insert gives a null stream, which makes writeString return false and
        // skips the scan.
        OutputStream outputStream = openMediaOutputStream(MediaDirectory, fileName, MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        boolean written = writeString(outputStream, text);
        if (written) scanMediaFile(MediaDirectory, fileName, MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        return written;
    }

    @SuppressLint("DefaultLocale")
    public static String getFileExtension(String url) {
        try {
            // For example, my file.PDF is encoded to my+file.PDF, then to my%20file.PDF, whose
            // extension lowercases to pdf.
            url = URLEncoder.encode(url, "UTF-8");
            url = url.replace("+", "%20");
        } catch (Exception ignored) {
        }
        return MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
    }

    public static String getMimeType(String url) {
        String extension = getFileExtension(url);
        String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Unknown extensions get a fixed placeholder, so callers such as mimeTypeContains never
        // see null.
        if (result == null) {
            return "unknown/filetype";
        }
        return result;
    }

    public static OutputStream openMediaOutputStream(String MediaDirectory, String targetFileFullPath, Uri contentUri) {
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = createMediaUri(MediaDirectory, targetFileFullPath, contentUri);
        OutputStream result = null;
        try {
            // Turns a failed insert into an exception caught below, so null is returned.
            Objects.requireNonNull(uri);
            result = resolver.openOutputStream(uri);
        } catch (java.lang.Exception ignored) {

        }
        return result;
    }

    public static boolean mimeTypeContains(String fullPath, String key) {
        // This is a substring test on the MIME type: image/png contains image, and application/pdf
        // contains pdf.
        return getMimeType(fullPath).indexOf(key) >= 0;
    }

    public static boolean isImage(String fullPath) {
        return mimeTypeContains(fullPath, "image");
    }

    public static boolean isPdf(String fullPath) {
        return mimeTypeContains(fullPath, "pdf");
    }
}
