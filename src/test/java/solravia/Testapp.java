package solravia;

import android.provider.Settings;

/**
 * Robolectric runs this in place of the manifest's application (its "Test" + name rule): the same
 * app on a device that, like every real one, has an ANDROID_ID, which the app reads at start.
 */
public class Testapp extends app {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
