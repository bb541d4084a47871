/*
 * Shows the server's invite reply: a JSON message is toasted, while a null object or one without a
 * message shows the failed-action string; text and byte replies are ignored.
 */
package contactsui;

import app.core2.BaseApplication;

import app.json.JsonUtils;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class InviteResponseHandler extends ResponseCallback {
    @Override public void onResult(String t) {}
    @Override public void onBytes(byte[] b) {}
    @Override public void onJson(JSONObject obj) {
        if (obj == null || !obj.has("message")) { BaseApplication.toastRes(R.string.str_action_faild); return; }
        BaseApplication.showToastMessage(JsonUtils.getString("message", obj));
    }
}
