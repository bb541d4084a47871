/*
 * Final step of a successful direct purchase, receiving the SyncService update started by
 * OnlinePurchaseCallback. It applies the returned settings, closes the loading dialog, shows the
 * purchase message and dismisses the purchase dialog.
 */
package app.core;

import androidx.fragment.app.FragmentActivity;

import raldalia.SyncService;

import app.core2.BaseApplication;
import app.http.ProgressDialogBuilder;
import app.json.JsonUtils;
import app.net.ResponseCallback;

public final class SyncCallback extends ResponseCallback {

        public final OnlinePurchaseCallback callback;
        public final ProgressDialogBuilder progressDialog;
        public final String message;

        public SyncCallback(OnlinePurchaseCallback callback1, FragmentActivity activity,
                            ProgressDialogBuilder dialog, String msg) {
            super(activity);
            this.callback = callback1;
            progressDialog = dialog;
            message = msg;
        }

    @Override
    public final void onBytes (byte[] bytes) {
    }

    @Override
    public final void onResult (String response) {
            SyncService.applySettings(JsonUtils.parseObject(response));
            progressDialog.dismissAll();
            BaseApplication.showToastMessage(message);
            // The purchase dialog is reached through the originating OnlinePurchaseListener, so it
            // closes only after the update has returned.
            callback.listener.dialog.dismiss();
    }
}
