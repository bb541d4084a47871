package app.telmerix;

import i3.ResponseCallback;
import ir.apgol.teachmebank.R;
import app.core2.UiUtils;
import y5.JsonUtils;

import org.json.JSONObject;

/**
 * A failure shows the error's "message" field when present, or a generic toast otherwise. Text and
 * byte responses are ignored.
 */
public final class InviteActionCallback extends ResponseCallback {
    public InviteActionCallback() {
    }

    @Override
    public void onFailure(JSONObject errorJSON) {
        if(errorJSON!=null && errorJSON.has("message")){
            UiUtils.showToastMessage(JsonUtils.optString("message",errorJSON));
        }else{
            UiUtils.toastRes(R.string.str_action_faild);
        }
    }

    @Override
    public void onText(String result) {

    }

    @Override
    public void onData(byte[] result) {

    }
}
