package app.question;

import android.content.Context;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Receives the session list that app.profile.SessionsCallback hands on: the "sessions" object of
 * the reply, or an empty object when the reply has none.
 */
public abstract class SessionListener extends ResponseCallback {

    public SessionListener(Context context) {
        super(context);
    }

    @Override
    public abstract void onJson(JSONObject sessions) throws IOException;
}
