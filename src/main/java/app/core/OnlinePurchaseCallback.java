/*
 * Handles the server reply to a direct purchase request sent by OnlinePurchaseListener. A reply
 * carrying both purchase and item counts as success: a loading dialog is shown, and SyncService
 * runs an update whose result goes to SyncCallback, which later closes the purchase dialog. Any
 * other reply re-enables the purchase and cancel buttons and shows the server's message, or a
 * default failure text when the reply has none.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import raldalia.SyncService;

import app.attach.AttachmentDialogs;
import app.core2.BaseApplication;
import app.http.ProgressDialogBuilder;
import app.json.JsonUtils;
import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class OnlinePurchaseCallback extends ResponseCallback {

    public final OnlinePurchaseListener listener;

    public OnlinePurchaseCallback(OnlinePurchaseListener listener, FragmentActivity activity) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Only the text result is used; byte responses are ignored.
     */
    @Override
    public final void onBytes (byte[] bytes) {
    }

    @Override
    public final void onResult (String response) {
        final JSONObject json = JsonUtils.parseObject(response);
        String message = JsonUtils.getString("message", json);
        message = message != null ? message : BaseApplication.getResourceString(R.string.str_online_purchase_request_failed);
        if (json.has("purchase") && json.has("item")) {
            final ProgressDialogBuilder dialog = AttachmentDialogs.createLoadingDialog(context);
            dialog.show();
            final String finalMessage = message;
            SyncService.runUpdate(new SyncCallback(this, listener.viewer.getHostActivity(), dialog,
                    finalMessage));
        } else {
            listener.purchaseButton.setEnabled(true);
            listener.cancelButton.setEnabled(true);
            BaseApplication.showToast(Toast.LENGTH_LONG, listener.viewer.getHostActivity(), message);
        }
    }
}
