/*
 * Holds process-wide state and static helpers for the rest of the app. onCreate must run before
 * any helper: it sets appContext, prefs and prefsEditor, which the helpers dereference. It also
 * fills SystemUtils fields with system services, the digits of the device's android_id and the
 * screen size, then registers ToastReceiver. The helpers cover resource lookup, preference writes
 * through one shared editor, toasts, in-app broadcasts and ending the process.
 */
package app.core2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public abstract class BaseApplication extends Application {
    /**
     * Set in onCreate; getInstance and getAppContext dereference it, so a static helper called
     * before onCreate throws NullPointerException.
     */
    public static Context appContext;
    public static SharedPreferences prefs;
    /**
     * One editor shared by every save and remove helper; each write is followed by commit, which
     * writes synchronously on the calling thread.
     */
    public static SharedPreferences.Editor prefsEditor;

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    public static int getColorById(int colorId) {
        return getInstance().getColor(colorId);
    }

    public static int getColorValue(int colorId) {
        return getInstance().getColor(colorId);
    }

    /**
     * Returns -1 only when the lookup throws; getIdentifier itself returns 0 when no resource
     * matches, so callers may see either value.
     */
    public static int getResourceId(String name, String type) {
        int res = -1;
        try {
            res = getAppResources().getIdentifier(name, type, getAppContext().getPackageName());
        } catch (Exception e) {
        }
        return res;
    }

    public static String getResourceString(int resId) {
        // -1, the failure value of getResourceId, becomes an empty string without a resource
        // lookup.
        if (resId == -1) {
            return "";
        }
        return getAppContext().getResources().getString(resId);
    }

    public static void broadcastIntent(Context context, Intent intent) {
        if (intent != null) {
            // A null context falls back to the application context; the intent is aimed at this
            // app's package before sending.
            if (context == null) {
                context = getAppContext();
            }
            if (intent.getPackage() == null) {
                intent.setPackage(getInstance().getPackageName());
            }
            context.sendBroadcast(intent);
        }
    }

    /** Registers the receiver and unregisters it again after a short delay. */
    public static void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter intentFilter) {
        BaseApplication instance = getInstance();
        // Same three-way choice as registerReceiver below: AndroidX helper with the not-exported
        // flag on API 34+, flag 4 from API 26, plain registration before that.
        if (SystemUtils.isSdkAtLeast(34)) {
            ContextCompat.registerReceiver(instance, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else if (Build.VERSION.SDK_INT >= 26) {
            instance.registerReceiver(receiver, intentFilter, 4);
        } else {
            instance.registerReceiver(receiver, intentFilter);
        }
        // UnregisterTask removes the receiver after 1035 ms, so it only sees broadcasts arriving
        // within about a second; new Handler() uses the calling thread's looper, so this must be
        // called on a looper thread.
        new Handler().postDelayed(new UnregisterTask(receiver), 1035);
    }

    public static void removePref(String key) {
        if (key != null) {
            // Null keys are ignored here and in the other save helpers.
            prefsEditor.remove(key);
            prefsEditor.commit();
        }
    }

    public static void savePrefInt(String key, int data) {
        if (key != null) {
            prefsEditor.putInt(key, data);
            prefsEditor.commit();
        }
    }

    public static void savePrefLong(String key, long data) {
        if (key != null) {
            prefsEditor.putLong(key, data);
            prefsEditor.commit();
        }
    }

    public static void savePrefString(String key, String data) {
        // A null value is also ignored, so a null string is never stored over an existing one.
        if (key != null && data != null) {
            prefsEditor.putString(key, data);
            prefsEditor.commit();
        }
    }

    public static void savePrefBoolean(String key, boolean data) {
        if (key != null) {
            prefsEditor.putBoolean(key, data);
            prefsEditor.commit();
        }
    }

    public static void toastRes(int resId) {
        getAppContext();
        toastResource(resId);
    }

    public static void toastResource(int resId) {
        Context context = getAppContext();
        // Shown when getResourceString throws, for example on an unknown id; an id of -1 gives an
        // empty toast instead.
        String res = "NULL INT";
        try {
            res = getResourceString(resId);
        } catch (Exception e) {
        }
        showToast(Toast.LENGTH_LONG, context, res);
    }

    public static void exitApp(Context context) {
        // An Activity context first finishes its task's activities via finishAffinity; the process
        // is then killed, with System.exit as a second stop.
        if (context != null && context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onCreate() {
        // Must come first: getAppContext below and every static helper read appContext.
        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        Context context = getAppContext();
        // onCreate runs on the main thread, so this Handler posts to the main looper.
        SystemUtils.mainHandler = new Handler();
        SystemUtils.mediaRecorder = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SystemUtils.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        SystemUtils.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        SystemUtils.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        SystemUtils.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SystemUtils.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        SystemUtils.pendingText = Settings.Secure.getString(getAppContext().getContentResolver(), "android_id");
        // Every run of non-digits is removed, so a value such as "3f9a07" becomes "3907".
        SystemUtils.pendingText = SystemUtils.pendingText.replaceAll("\\D+", "");
        Display display = SystemUtils.windowManager.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the display size in pixels; width goes to SystemUtils.requestCode and
        // height to SystemUtils.requestId, so a 1080 x 2340 screen stores 1080 and 2340.
        display.getSize(size);
        int x = size.x;
        SystemUtils.requestCode = x;
        int y = size.y;
        SystemUtils.requestId = y;
        // Goes through the registerReceiver override below, so the receiver is not exported; it is
        // never unregistered and lives for the whole process.
        registerReceiver(new ToastReceiver(), new IntentFilter("ir.farsatech.adk.toast_action"));
        super.onCreate();
    }

    public static BaseApplication getInstance() {
        // The application context is this BaseApplication subclass, so the cast holds once
        // onCreate has set appContext.
        return (BaseApplication) appContext.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext.getApplicationContext();
    }

    public static void showToast(int duration, Context context, String text) {
        // Null text becomes a fixed placeholder so Toast.makeText always gets a string.
        if (text == null) {
            text = "Null Message";
        }
        Toast.makeText(context, text, duration).show();
    }

    public static void showToastMessage(String msg) {
        showToast(Toast.LENGTH_LONG, appContext, msg);
    }

    @Override
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Same version split as registerReceiverCompat, but the receiver stays registered until
        // the caller removes it.
        if (SystemUtils.isSdkAtLeast(34)) {
            return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (Build.VERSION.SDK_INT < 26) {
            return super.registerReceiver(receiver, filter);
        }
        // 4: receiver not exported
        return super.registerReceiver(receiver, filter, 4);
    }

    @Override
    public final void sendBroadcast(Intent intent) {
        // A null intent is ignored; a package-less one is limited to this app's package.
        if (intent != null) {
            if (intent.getPackage() == null) {
                intent.setPackage(getPackageName());
            }
            super.sendBroadcast(intent);
        }
    }
}
