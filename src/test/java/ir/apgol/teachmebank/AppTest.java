package ir.apgol.teachmebank;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core.BaseApplication;
import app.core.ComponentViewer;
import app.core.Downloader;
import app.http.FileStorage;
import stubserver.State;
import stubserver.StubServer;

/**
 * Base of the job tests: the server stand-in runs on the port of the setting, the app starts as
 * Android starts it (Robolectric creates solravia.app; tests start activities from the launcher or
 * from the intents the app itself sends) and the device is online over Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected StubServer server;
    protected Context app;
    /** The session cookie that {@link #signIn} stored on the device. */
    protected String sessionCookie;

    @Before
    public void startServerAndDevice() throws Exception {
        server = startServer();
        app = RuntimeEnvironment.getApplication();
        // The app's server addresses, on the port the stand-in got.
        String base = BaseApplication.appId.replaceFirst(":\\d+$", ":" + server.port());
        BaseApplication.appId = base;
        BaseApplication.directDownloadUrl = base + "/files";
        if (BaseApplication.serverUrl != null) {
            BaseApplication.serverUrl = BaseApplication.serverUrl.replaceFirst("^http://[^/]+", base);
            BaseApplication.webBaseUrl = BaseApplication.webBaseUrl.replaceFirst("^http://[^/]+", base);
        }
        // A fresh process: the statics the app keeps across its screens start empty.
        BaseApplication.initialized = false;
        BaseApplication.requestFactory.sessionId = null;
        raldalia.SyncService.started = false;
        BaseApplication.syncEnabled = true;
        Downloader.activeTask = null;
        ComponentViewer.downloadingKey = "";
        ComponentViewer.downloadingLink = "";
        ComponentViewer.downloadingTag = null;
        ComponentViewer.decrypting = false;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /**
     * The stand-in on the setting's port; while another test run holds that port (several runs at
     * once on one machine) on a free one, which the app is then pointed at.
     */
    private static StubServer startServer() throws Exception {
        try {
            return StubServer.startOnSetting();
        } catch (java.net.BindException portInUse) {
            return new StubServer().start(java.net.URI.create(StubServer.settingBase()).getHost(), 0);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A user the server knows, signed in on this device as registration leaves it: log.dat and the
     * stored session cookie.
     */
    protected State.User signIn(String name, String mobile) {
        State.User user;
        String sid;
        synchronized (server.state) {
            user = server.state.addUser(null, name, mobile);
            sid = server.state.login(user);
        }
        FileStorage.saveTextToFilesDir("log.dat", "1");
        sessionCookie = StubServer.SESSION_COOKIE + "=" + sid;
        BaseApplication.fileStorage.saveUserSession(sessionCookie);
        return user;
    }

    /** Starts the manifest's launcher activity as the home screen does. */
    protected ActivityController<lorretra.activities.Launcher> startLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(lorretra.activities.Launcher.class, intent).setup();
    }

    /** Runs the main looper's work, delayed posts included, for the given time of the app's clock. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds; requests run on the app's background threads
     * and hand their results to the main looper.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            runFor(50);
        }
    }

    /**
     * Waits until the stores have applied a sync reply: ItemBase.processItemAsync works on threads
     * of its own, which may still run after last_update is saved.
     */
    protected static void waitForStores() {
        waitFor("the stores' updates", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e ->
                e.getValue().length == 0 ? !e.getKey().isDaemon() && e.getKey().getName().matches("Thread-\\d+")
                        : java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("app.core.ItemBase$"))));
    }

    /** Starts the activity that the given one started last, as Android would, up to RESUMED. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T followStartedActivity(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the service that the app last asked to start, as Android would. */
    protected <T extends Service> T runStartedService(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service was started", next);
        return Robolectric.buildService(expected, next).create().startCommand(0, 1).get();
    }
}
