/*
 * Parses the login response on the main thread. A true "login" value writes "1" to log.dat in the
 * files directory and recreates the launcher. Any other outcome shows a failure toast.
 */
package quavotec.activities;

import app.core.Downloader;
import app.core2.BaseApplication;
import app.http.FileStorage;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class LoginResultRunnable implements Runnable {
    public final LoginRequestCallback callback;
    public final String token;

    public LoginResultRunnable(LoginRequestCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }
    @Override
    public final void run() {
        JSONObject result = Downloader.parseJson(token);

        boolean logged_in = JsonUtils.getBoolean("login", result);

        Launcher launcher = callback.launcher;

        // A response that does not parse and one whose login flag is false both lead to the
        // failure toast.
        if(result != null && logged_in) {
            FileStorage.saveTextToFilesDir("log.dat", "1");
            // Recreating the launcher reruns its startup once the marker file has been written.
            launcher.recreate();
        } else {
            BaseApplication.toastRes(R.string.str_action_faild);
        }
    }
}
