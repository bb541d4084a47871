package app.net;

import android.content.Context;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Receives the reply of one request made through {@link app.attach.JsonResultTask}: the text reply
 * through onResult, a DOWNLOAD-mode body and the "cancel" marker through onBytes. Callbacks that
 * wrap another callback hand it the parsed reply through onJson.
 */
public abstract class ResponseCallback {
    /** The Context the request runs for (wake lock, progress broadcasts, dialogs); may be null. */
    public Context context;

    public ResponseCallback() {
    }

    public ResponseCallback(Context context) {
        this.context = context;
    }

    public abstract void onResult(String result) throws IOException;

    /** A callback whose requests never deliver bytes keeps this empty default. */
    public void onBytes(byte[] bytes) throws IOException {
    }

    /** Called only by wrapping callbacks; a callback that is never wrapped keeps it empty. */
    public void onJson(JSONObject json) throws IOException {
    }
}
