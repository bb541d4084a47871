/*
 * Reports the outcome of a game invite as a toast. The server's "message" field is shown when
 * present, otherwise a generic failure text. Byte and string results are ignored.
 */
package quavotec.activities;

import android.content.Context;

import app.core2.BaseApplication;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class InviteResponseCallback extends ResponseCallback {
    public InviteResponseCallback(Context context) {
        super(context);
    }

    @Override
    public final void onJson(JSONObject response) {
        String resultMessage;
        // A null response and one without a "message" key both count as failure.
        if(response != null && response.has("message")) {
            resultMessage = JsonUtils.getString("message", response);
            BaseApplication.showToastMessage(resultMessage);
        } else
            BaseApplication.toastRes(R.string.str_action_faild);
    }

    @Override
    public final void onBytes(byte[] gifData) {
    }

    @Override
    public final void onResult(String token) {
    }
}
