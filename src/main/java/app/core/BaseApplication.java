package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import app.attach.MediaStorage;
import app.attach.MiniDatabase;
import app.http.ProgressDialogBuilder;
import app.http.SessionRequest;
import app.invites.MatchStore;
import app.lms.views.LmsApi;
import app.lms.views.LmsSyncManager;
import app.messenger.ChatRequests;
import app.messenger.ChatStore;
import app.profile.ProfileApi;
import app.profile.UserProfile;
import commerce.CommerceApi;
import commerce.CommerceSync;
import ir.apgol.teachmebank.R;
import provider.ConfigProvider;
import raldalia.activities.Launcher;
import solravia.SaveCounterTask;
import solravia.ShareCounterTask;
import tube.sync.ChannelSubjectsSync;
import tube.sync.TubeApiPaths;

/**
 * The app-level globals: the module stores and API objects, the server addresses and the screen
 * classes the module registers. onCreate builds them in order: the server base from R.string.server_base,
 * the module (initModules, which runs its configure()), the storage and the stores, then onAppStart.
 * initialized turns true once ensureInitialized has loaded the user's session and stores.
 */
public abstract class BaseApplication extends app.core2.BaseApplication {
    // Storage and stores
    public static MediaStorage fileStorage;
    public static MiniDatabase settingsStore;
    public static UserProfile userProfile;
    public static LmsSyncManager lmsStore;
    public static CommerceSync commerceStore;
    public static ChatStore chatStore;
    public static MatchStore matchStore;
    public static ChannelSubjectsSync tubeStore;

    // Module API objects (the routers' getListAdapter())
    public static ExamExporter fileReader;
    public static ExamExporter cryptoHelper;
    public static ExamExporter dialogHelper;
    public static ExamExporter networkClient;
    public static ExamExporter jsonParser;

    /** Holds the session cookie for every request (see SessionRequest). */
    public static SessionRequest requestFactory = new SessionRequest();

    // Addresses; appId is the server base, the module's configure() builds the others from it.
    public static String appId;
    public static String serverUrl;
    public static String webBaseUrl;
    public static String directDownloadUrl;
    public static String updateApkUrl;
    public static String privacyUrl;
    public static String guideUrl;
    public static String sharePackage;
    public static String appFolder;
    public static double apiVersion;
    /** The app's local storage folder, under which LmsApi names the cached LMS JSON files. */
    public static String storagePath;

    // Screens registered by the module
    public static Class<?> defaultClass;
    public static Class<?> notifyClass;
    public static Class<?> viewerClass;
    public static Class<?> pushClass;
    public static Class<?> profileClass;
    public static Class<?> pdfViewerClass;
    public static Class<?> urlOpenableClass;
    public static Class<?> launcherClass;
    public static Class<?> SETTINGS_CLASS;

    // The share and save gates (Callable; their toString() is the message shown when refused)
    public static ShareCounterTask appHandler;
    public static SaveCounterTask appCallback;

    public static boolean initialized = false;
    public static boolean syncEnabled = true;
    public static int syncIntervalMs = 60 * 1000;

    /** Creates the module, sets its configuration and starts it. */
    public abstract void initModules();

    /** Runs at the end of onCreate, when the stores exist. */
    public abstract void onAppStart();

    @Override
    public void onCreate() {
        super.onCreate();
        appId = getString(R.string.server_base);
        directDownloadUrl = appId + "/files";
        storagePath = getFilesDir().getPath();
        initModules();
        fileStorage = new MediaStorage();
        settingsStore = new MiniDatabase();
        userProfile = new UserProfile();
        lmsStore = new LmsSyncManager();
        commerceStore = new CommerceSync();
        chatStore = new ChatStore();
        matchStore = new MatchStore();
        tubeStore = new ChannelSubjectsSync();
        fileReader = new ProfileApi();
        cryptoHelper = new LmsApi();
        dialogHelper = new CommerceApi();
        networkClient = new ChatRequests();
        jsonParser = new TubeApiPaths();
        onAppStart();
    }

    public static BaseApplication getInstance() {
        return (BaseApplication) app.core2.BaseApplication.getInstance();
    }

    /**
     * Loads what the signed-in user needs: the stored session, the settings store and the user,
     * LMS and commerce stores. Runs once; the Launcher calls it before routing.
     */
    public void ensureInitialized() {
        if (initialized) {
            return;
        }
        if (requestFactory.sessionId == null) {
            requestFactory.sessionId = fileStorage.readPointFile();
        }
        settingsStore.createTables();
        userProfile.init();
        lmsStore.init();
        commerceStore.init();
        initialized = true;
    }

    /**
     * Starts the app's main screen (defaultClass) once initialized, else the launcher, handing on
     * the activity's data and extras; the activity is finished.
     */
    public void routeIntent(Activity activity) {
        Class<?> target = initialized ? defaultClass : (launcherClass != null ? launcherClass : Launcher.class);
        Intent intent = new Intent(activity, target);
        Intent source = activity.getIntent();
        if (source != null) {
            if (source.getData() != null) {
                intent.setDataAndType(source.getData(), source.getType());
            }
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A link the app itself handles; null leaves the link to LinkRouter. No module here claims
     * links of its own.
     */
    public Intent buildDeepLinkIntent(Activity activity, ProgressDialogBuilder dialog, Uri uri) {
        return null;
    }

    /** Hands the module its settings from the sync reply (the object under appFolder). */
    public void directDownloadUrl(JSONObject settings) {
        if (ConfigProvider.config != null) {
            ConfigProvider.config.onSettingsUpdated(settings);
        }
    }

    /** The store whose stored name is name (see LocalDataStore.getStoredName), or null. */
    public static ItemBase findComponentByName(String name) {
        if (name == null) {
            return null;
        }
        ItemBase[] stores = {userProfile, lmsStore, commerceStore, chatStore, matchStore, tubeStore};
        for (ItemBase store : stores) {
            if (store != null && name.equals(store.getStoredName())) {
                return store;
            }
        }
        return null;
    }

    /** The preference key the app keeps a counter or flag under, e.g. "SAVE_COUNTER". */
    public static String execCheckKey(String key) {
        return "_" + getAppContext().getPackageName() + "_" + key + "_";
    }

    /**
     * Tells the user that this version is no longer served: the download button opens the new
     * version's address (updateApkUrl), the other leaves the app. Without an activity to show it
     * on, the message is shown as a toast.
     */
    public static void showVersionDialog(final Context context) {
        final String message = getResourceString(R.string.core_update_required_message);
        if (!(context instanceof Activity)) {
            showToastMessage(message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.core_update_required_title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.core_update_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateApkUrl));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.core_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp(context);
            }
        });
        builder.create().show();
    }

    public String appId() {
        return appId;
    }

    /** Opens the default preferences again. */
    public void loadPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
    }

    /**
     * A 16-character AES key made from text: cut to 16 characters, or repeated until it has 16
     * (an empty or null text gives sixteen '0's).
     */
    public String padKey(String text) {
        String key = text == null || text.length() == 0 ? "0" : text;
        StringBuilder builder = new StringBuilder(16);
        while (builder.length() < 16) {
            builder.append(key);
        }
        return builder.substring(0, 16);
    }

    /** The key of the files the server encrypts for this app (MediaStorage.decryptFile). */
    public String getKeySeed() {
        return padKey(getPackageName());
    }
}
