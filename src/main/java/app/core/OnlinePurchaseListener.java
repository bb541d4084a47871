/*
 * Click handler for the purchase button when the user's balance exceeds the price. Online, it
 * disables the purchase and cancel buttons so the request cannot be repeated. It then runs a JSON
 * task against the list adapter's result path for the item key, with progress shown on the
 * dialog's bar. OnlinePurchaseCallback handles the reply and re-enables the buttons on failure.
 * Offline, it only shows a turn-on-internet message.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.attach.JsonResultTask;
import app.core2.BaseApplication;
import app.core2.SystemUtils;

import ir.apgol.teachmebank.R;

public final class OnlinePurchaseListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Button purchaseButton, cancelButton;
    public final ProgressBar progressBar;
    public final String itemKey;
    /**
     * The fragment that opened the dialog; the callbacks reach the host activity through it.
     */
    public final ComponentViewer viewer;

    public OnlinePurchaseListener(ComponentViewer fragment, Button purchaseButton, Button cancelButton,
                                  ProgressBar progressBar, String itemKey, AlertDialog dialog) {
        viewer = fragment;
        this.purchaseButton = purchaseButton;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.itemKey = itemKey;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (SystemUtils.isNetworkConnected()) {
            purchaseButton.setEnabled(false);
            cancelButton.setEnabled(false);
            BaseFragmentActivity host = viewer.getBaseActivity();
            OnlinePurchaseCallback callback = new OnlinePurchaseCallback(this, viewer.getHostActivity());
            JsonResultTask task = Downloader.createTask(callback);
            task.setProgressBar(progressBar);
            task.execute(host.getListAdapter().getResultPath(itemKey));
        } else
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
    }
}
