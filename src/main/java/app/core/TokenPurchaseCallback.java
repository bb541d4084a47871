/*
 * Handles the reply to a payment token request sent by TokenPurchaseListener. When exec is true
 * and the reply carries a Token, the purchase dialog closes and a payment URL opens through
 * FormatUtils.openUrl. That URL is the list adapter's exam path for the price text, followed by
 * /Token_Id: and the token. Any other reply, including unparsable JSON, re-enables the three
 * dialog buttons and shows a message.
 */
package app.core;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.core2.BaseApplication;
import app.http.FormatUtils;
import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class TokenPurchaseCallback extends ResponseCallback {

    public final TokenPurchaseListener listener;

    public TokenPurchaseCallback(TokenPurchaseListener listener, FragmentActivity activity) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }

    @Override
    public final void onResult (String response) {
        String message = BaseApplication.getResourceString(R.string.str_online_purchase_request_failed);
        try {
            JSONObject json = new JSONObject(response);
            // The server's message, when present, replaces the default failure text shown below.
            if (json.has("message"))
                message = json.getString("message");
            if (json.has("exec") && json.getBoolean("exec") && json.has("Token")) {
                listener.dialog.dismiss();
                String url = listener.viewer.getBaseActivity().getListAdapter().getExamPath(listener.priceText)
                        + "/Token_Id:" + json.getString("Token");
                FormatUtils.openUrl(listener.viewer.getHostActivity(), url);
                return;
            }
        } catch (Exception ignored) {
        }
        listener.requestButton.setEnabled(true);
        listener.chargeButton.setEnabled(true);
        listener.cancelButton.setEnabled(true);
        BaseApplication.showToast(Toast.LENGTH_LONG, listener.viewer.getHostActivity(), message);
    }
}
