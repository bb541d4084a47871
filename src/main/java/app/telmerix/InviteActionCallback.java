/*
 * Response callback for invite actions that reports any JSON reply as a toast. It uses the reply's
 * message field when present and a generic failure string otherwise; string and byte results are
 * ignored.
 */
package app.telmerix;

import app.net.ResponseCallback;
import ir.apgol.teachmebank.R;
import app.core2.BaseApplication;
import app.json.JsonUtils;

import org.json.JSONObject;

public final class InviteActionCallback extends ResponseCallback {
    public InviteActionCallback() {
    }

    @Override
    public void onJson(JSONObject errorJSON) {
        if(errorJSON!=null && errorJSON.has("message")){
            BaseApplication.showToastMessage(JsonUtils.getString("message",errorJSON));
        }else{
            BaseApplication.toastRes(R.string.str_action_faild);
        }
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onBytes(byte[] result) {

    }
}
