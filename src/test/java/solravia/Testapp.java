package solravia;

import android.provider.Settings;

import app.http.FileStorage;

/**
 * Robolectric runs this in place of the manifest's application (its "Test" + name rule): the same
 * app on a device that, like every real one, has an ANDROID_ID, which the app reads at start.
 */
public class Testapp extends app {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A fresh process: FileStorage keeps the first context's directories in statics, which
        // would otherwise point every later test at the first test's files.
        FileStorage.appContext = null;
        FileStorage.filesDir = null;
        super.onCreate();
    }
}
