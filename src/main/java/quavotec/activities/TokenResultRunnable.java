/*
 * Ends the launcher with the token response as its activity result. Parsed JSON that has "Token"
 * goes whole, as a string extra keyed by the package name, with RESULT_OK. Otherwise an empty
 * intent goes with RESULT_CANCELED. The key is the one Launcher.onActivityResult reads.
 */
package quavotec.activities;

import android.app.Activity;
import android.content.Intent;

import app.core.Downloader;

import org.json.JSONObject;

public final class TokenResultRunnable implements Runnable {
    public final TokenRequestCallback callback;
    public final String token;

    public TokenResultRunnable(TokenRequestCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }
    @Override
    public final void run() {
        JSONObject result = Downloader.parseJson(token);

        Intent data = new Intent();

        if(result != null && result.has("Token")) {
            // The full JSON is sent, not just the token, because the receiving side parses it
            // again and checks for "Token" and "failed".
            data.putExtra(callback.launcher.getPackageName(), result.toString());
            callback.launcher.setResult(Activity.RESULT_OK, data);
            callback.launcher.finish();
        } else {
            callback.launcher.setResult(Activity.RESULT_CANCELED, data);
            callback.launcher.finish();
        }
    }
}
