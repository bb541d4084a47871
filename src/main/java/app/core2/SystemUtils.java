/*
 * Static Android helpers for opening, picking and sharing files, sharing text and links,
 * vibration, the clipboard and network checks. System services are read from public static fields
 * that callers must fill in first, because copyToClipboard and isNetworkConnected dereference them
 * directly. File URIs come from a FileProvider whose authority is the package name plus
 * ".fileprovider". When access is missing, the picking methods store a PermissionRequest in the
 * shared permissionRequest field and start it, passing a task object built from the same
 * arguments.
 */
package app.core2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.PermissionGrantChecker;
import app.http.PermissionHelper;
import app.http.RationaleChecker;
import app.storage.PermissionRequest;

public class SystemUtils {

    /**
     * Holds the latest request started by pickFile, pickContent or pickImage. Each of these calls
     * overwrites it.
     */
    public static PermissionRequest permissionRequest;

    public static MediaRecorder mediaRecorder;
    public static MediaPlayer mediaPlayer;

    public static String pendingFileName, pendingText;
    public static int requestCode, requestId;

    /**
     * These are set outside this class. vibrate returns quietly if vibrator is null, but
     * clipboardManager and connectivityManager must be non-null before their users run.
     */
    public static InputMethodManager inputMethodManager;
    public static WindowManager windowManager;
    public static ConnectivityManager connectivityManager;
    public static ClipboardManager clipboardManager;
    public static Handler mainHandler;
    public static Vibrator vibrator;

    /**
     * Opens a local file in another app with ACTION_VIEW through the app's FileProvider. A null
     * mimeType is replaced by FileStorage.getMimeType of the path. FLAG_ACTIVITY_NO_HISTORY keeps
     * the viewer out of the back stack once the user leaves it.
     */
    public static void openFile(Context context, String filePath, String mimeType) {
        String packageName = context.getApplicationContext().getPackageName();
        String authority = packageName + ".fileprovider";

        Intent target = new Intent(Intent.ACTION_VIEW);

        File file = new File(filePath);
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for that provider.
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        if (mimeType == null) {
            mimeType = FileStorage.getMimeType(filePath);
        }
        target.setType(mimeType);
        target.setDataAndType(uri, mimeType);

        target.putExtra(Intent.EXTRA_STREAM, uri);
        // setFlags replaces any earlier flags, so the read grant has to be added after this line
        // and not before it.
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant read permission to the receiving app
        context.startActivity(target);
    }

    /**
     * Tries up to four lookups in turn and returns true at the first hit. First it matches names
     * case-insensitively in the installed-application list. Then it calls getPackageInfo. Then it
     * matches case-insensitively against launcher activities. Last, it checks whether the
     * package's launch intent resolves with MATCH_DEFAULT_ONLY.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null name counts as installed and returns before any lookup, so the later steps never
        // receive null.
        if (packageName == null) return true;
        if (packageName != null) {
            for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                if (app.packageName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }

        // found starts true and is cleared only when getPackageInfo throws NameNotFoundException.
        boolean found = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        if (found) return true;
        final PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        found = false;
        for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(packageName)) {
                found = true;
                break;
            }
        }
        if (found) return true;

        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        // A package with no launch intent gives false here.
        if (intent == null) return false;
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void pickFile(Activity activity, int requestCode, String fileTitle) {
        if (PermissionHelper.canPickType(activity, "*/*")) {
            // On API 30 and above no picker is launched and the user only sees a toast.
            if (isSdkAtLeast(30)) {
                BaseApplication.showToastMessage("File Picker Wont Work : SDK >= 30 ");
                return;
            }
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("*/*");
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            Intent chooserIntent = Intent.createChooser(pickIntent, fileTitle);
            activity.startActivityForResult(chooserIntent, requestCode);
        } else {
            // PickContentTask gets the same activity, code and title. The request is stored in
            // permissionRequest before it is started.
            PickContentTask onRequest = new PickContentTask(activity, requestCode, fileTitle);
            permissionRequest = PermissionHelper.requestStoragePermission(activity, onRequest);
            permissionRequest.request();
        }
    }

    /**
     * Follows the same pattern as pickFile, but checks READ_EXTERNAL_STORAGE directly, uses
     * ACTION_PICK on the given uri and has no API-level cutoff.
     */
    public static void pickContent(int requestCode, Activity activity, Uri uri, String fileTitle) {
        if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, uri);
            Intent chooserIntent = Intent.createChooser(pickIntent, fileTitle);
            activity.startActivityForResult(chooserIntent, requestCode);
        } else {
            PickImageTask onRequest = new PickImageTask(requestCode, activity, uri, fileTitle);
            permissionRequest = PermissionHelper.requestStoragePermission(activity, onRequest);
            permissionRequest.request();
        }
    }

    /**
     * Picks one image from the MediaStore external images collection through the given launcher,
     * so the result arrives in the launcher's callback and not in onActivityResult. Without
     * access, it builds the PermissionRequest here instead of going through
     * PermissionHelper.requestStoragePermission.
     */
    public static void pickImage(final Activity activity, final androidx.activity.result.ActivityResultLauncher<Intent> launcher) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (PermissionHelper.canPickType(activity, "image/*")) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, uri);
            galleryIntent.setDataAndType(uri, "image/*");
            galleryIntent.putExtra(Intent.EXTRA_TITLE, "Select A Picture");
            launcher.launch(galleryIntent);
        } else {
            PickPictureTask onSuccess = new PickPictureTask(uri, launcher);
            // From API 33, images use the per-type READ_MEDIA_IMAGES permission. Older levels use
            // READ_EXTERNAL_STORAGE, e.g. API 32 takes the second branch.
            String permission = isSdkAtLeast(33) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            String tag = PermissionRequest.tag;
            PermissionGrantChecker onRequest = new PermissionGrantChecker(activity);
            RationaleChecker rationaleCallback = new RationaleChecker(activity);
            // This null check runs after canPickType and both checkers have already received
            // activity. It guards only the construction of the request.
            if (activity == null) {
                throw new IllegalArgumentException("You must provide activity or fragment or onRequest, isPermissionGranted and canShowRationale.");
            }
            // Request code 127 is fixed here. pickFile and pickContent instead let
            // PermissionHelper build their requests.
            permissionRequest = new PermissionRequest(activity, 127, new String[] { permission }, onSuccess, onRequest, rationaleCallback);
            permissionRequest.request();
        }
    }

    /**
     * Sends a file with ACTION_SEND. A null title or subject defaults to the file name or "Sharing
     * File : " plus the name. A null sharePackage opens a chooser on API 30 and above and sends
     * the bare intent below that. A named package is targeted only if isAppInstalled finds it, and
     * otherwise a toast is shown.
     */
    public static void shareFile(Context context, File externalFile, String title, String subject, String sharePackage) {
        if (externalFile == null) return;
        String shareTitle = title == null ? externalFile.getName() : title;
        String shareSubject = subject == null ? "Sharing File : " + externalFile.getName() : subject;
        String workingDir = FileStorage.filesDir.getAbsolutePath();
        String authority = context.getApplicationContext().getPackageName();
        // With filesDir at /data/app/files, the path /data/app/files/doc.pdf takes this copy
        // branch. A path outside it is shared directly below.
        if (externalFile.getAbsolutePath().startsWith(workingDir)) {
            // files in workingDir are copied to the storage dir and shared from there
            final String internalFileName = "file" + FormatUtils.timestamp() + externalFile.getName();
            final String internalFilePath = FileStorage.storageDir.getAbsolutePath() + "/" + internalFileName;
            File internalFile = new File(internalFilePath);

            // The key is "_" plus the package name plus "_LAST_SHARED_ITEM_". Its value is only a
            // file name, resolved against storageDir, so the previously shared copy is deleted
            // before a new one is made.
            String filename = BaseApplication.prefs.getString("_" + authority + "_LAST_SHARED_ITEM_", null);
            if (filename != null) {
                String lastFilePath = FileStorage.storageDir.getAbsolutePath() + "/" + filename;
                File lastFile = new File(lastFilePath);
                if (lastFile.isFile()) lastFile.delete();
            }

            final String copyPath = externalFile.getAbsolutePath();

            // Builds the share for the copy. It is handed to FileStorage.copyFileAsync together
            // with the streams, and not run here.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String authority = context.getApplicationContext().getPackageName();
                    // This uses the same "package.fileprovider" authority form as openFile and the
                    // direct branch.
                    Uri internalFileUri = FileProvider.getUriForFile(context, authority + ".fileprovider", internalFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setDataAndType(internalFileUri, FileStorage.getMimeType(internalFile.getAbsolutePath()));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, internalFileUri);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share File");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (sharePackage == null) {
                        Intent intentChooser = isSdkAtLeast(30) ? Intent.createChooser(shareIntent, "Share File") : shareIntent;
                        context.startActivity(intentChooser);
                    } else if (!isAppInstalled(context, sharePackage)) {
                        BaseApplication.showToastMessage("Sharing Package '" + sharePackage + "' Not Installed");
                        return;
                    } else {
                        shareIntent.setPackage(sharePackage);
                        context.startActivity(shareIntent);
                    }
                    // Recording this copy's name lets the next share of a filesDir file delete it
                    // first.
                    BaseApplication.savePrefString("_" + authority + "_LAST_SHARED_ITEM_", internalFile.getName());
                }
            };
            File src = new File(copyPath);
            File dst = new File(internalFilePath);
            // The timestamp normally makes dst new. If dst already exists, nothing is copied and
            // no share is started.
            if (!dst.exists()) {
                try {
                    // createNewFile makes an empty target, and both streams are opened here and
                    // passed on to copyFileAsync.
                    dst.createNewFile();
                    FileInputStream srcStream = new FileInputStream(src);
                    FileOutputStream dstStream = new FileOutputStream(dst);
                    FileStorage.copyFileAsync(srcStream, dstStream, r);
                } catch (IOException e) {
                    BaseApplication.showToastMessage(e.toString());
                    BaseApplication.showToast(Toast.LENGTH_LONG, BaseApplication.appContext, src.toString());
                    BaseApplication.showToast(Toast.LENGTH_LONG, BaseApplication.appContext, dst.toString());
                }
            }
        } else {
            // Files outside filesDir are shared in place, without a copy and without touching the
            // last-shared pref.
            String providername =  authority + ".fileprovider";
            Uri internalFileUri = FileProvider.getUriForFile(context, providername, externalFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            String mimeType  = FileStorage.getMimeType(externalFile.getAbsolutePath());
            shareIntent.setDataAndType(internalFileUri, mimeType);

            shareIntent.putExtra(Intent.EXTRA_STREAM, internalFileUri);
            shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share File");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            if (sharePackage == null) {
                Intent intentChooser = isSdkAtLeast(30) ? Intent.createChooser(shareIntent, "Share File") : shareIntent;
                context.startActivity(intentChooser);
            } else if (!isAppInstalled(context, sharePackage)) {
                    BaseApplication.showToastMessage("Sharing Package '" + sharePackage + "' Not Installed");
            } else {
                shareIntent.setPackage(sharePackage);
                context.startActivity(shareIntent);
            }
        }
    }

    /**
     * Shares text through a chooser. A null text is ignored. FLAG_ACTIVITY_NEW_TASK lets the
     * chooser start from a context that is not an activity.
     */
    public static void shareLink(String text) {
        if (text == null) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The text is also wrapped as an anchor tag with visible text " Post Link " and placed in
        // both the HTML extra and EXTRA_STREAM.
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, "<a href='" + text + "'> Post Link </a>");
        shareIntent.putExtra(Intent.EXTRA_STREAM, "<a href='" + text + "'> Post Link </a>");
        Intent intentChooser = Intent.createChooser(shareIntent, "Share Link");
        BaseApplication.getAppContext().startActivity(intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Shares plain text with a title through a chooser, started with FLAG_ACTIVITY_NEW_TASK. Null
     * text does nothing, while a null title is passed on unchanged.
     */
    public static void shareText(String title, String text) {
        if (text == null)
            return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        BaseApplication.getAppContext().startActivity(Intent.createChooser(sendIntent, "Share Text").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Gives a 20 ms buzz. The context is filled in when null but not used afterwards. A null
     * vibrator field or a device without a vibrator makes this do nothing.
     */
    public static void vibrate(Context context) {
        if (context == null) context = BaseApplication.getAppContext();
        if (vibrator == null) return;
        if (vibrator.hasVibrator() == false) return;
        // API 26 and above uses a one-shot VibrationEffect at default amplitude. Older levels use
        // the millisecond overload, and any exception it throws is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
        else try {
            vibrator.vibrate(20);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets text as the primary plain-text clip under the given label. Null text is ignored, but
     * clipboardManager must already be set.
     */
    public static void copyToClipboard(String label, String text) {
        if (text == null) return;
        ClipData clipData = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Compares the running API level against sdkVersion, e.g. 30 on an API 33 device gives true.
     */
    public static boolean isSdkAtLeast(int sdkVersion) {
        boolean isSdkAtLeast = Build.VERSION.SDK_INT >= sdkVersion;
        return isSdkAtLeast;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * when isNetworkConnected reports no connection, so this also holds while a VPN is active.
     */
    @SuppressLint({ "DefaultLocale", "SuspiciousIndentation" })
    public static String getLocalIpAddress() {
        if (!isNetworkConnected()) {
            return null;
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String address = inetAddress.getHostAddress();
                        // An IPv6 literal always contains a colon and a dotted IPv4 one never
                        // does, so no colon means IPv4.
                        boolean isIPv4 = address.indexOf(':') < 0;
                        if (isIPv4)
                            return address;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // An empty string means that no IPv4 address was found or that enumeration threw. This
        // differs from the null returned when there is no connection.
        return "";
    }

    /**
     * Integer division drops the milliseconds, e.g. 1999 ms gives 1.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Returns true only when the active network offers Wi-Fi, cellular, Bluetooth or Ethernet
     * transport. A null network or null capabilities gives false.
     */
    public static boolean isNetworkConnected() {
        boolean connected = false;
        Network network = connectivityManager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // A VPN transport forces false even when Wi-Fi or cellular is also present.
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                connected = false;
            } else {
                connected = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
        }
        return connected;
    }
}
