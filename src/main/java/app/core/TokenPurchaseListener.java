/*
 * Click handler for the online payment button, shown when the user's balance does not exceed the
 * price. Online, it disables the request, charge and cancel buttons so only one request runs. It
 * then executes a JSON task against the profile API's token login path, with progress on the
 * dialog's bar. TokenPurchaseCallback turns the reply into a payment page or re-enables the
 * buttons. Offline, it only asks the user to turn on the internet.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.attach.JsonResultTask;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.profile.ProfileApi;

import ir.apgol.teachmebank.R;

public final class TokenPurchaseListener implements View.OnClickListener {
    public final Button requestButton, chargeButton, cancelButton;
    public final ProgressBar progressBar;
    public final AlertDialog dialog;
    /**
     * Discounted price as text, which TokenPurchaseCallback puts into the payment URL.
     */
    public final String priceText;
    public final ComponentViewer viewer;

    public TokenPurchaseListener(ComponentViewer fragment, Button onlinePurchaseButton, Button chargeButton, Button cancelButton,
                                 ProgressBar progressBar, AlertDialog dialog, String priceText) {
        viewer = fragment;
        this.requestButton = onlinePurchaseButton;
        this.chargeButton = chargeButton;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.priceText = priceText;
    }

    @Override
    public final void onClick(View v) {
        if (SystemUtils.isNetworkConnected()) {
            requestButton.setEnabled(false);
            chargeButton.setEnabled(false);
            cancelButton.setEnabled(false);

            TokenPurchaseCallback callback = new TokenPurchaseCallback(TokenPurchaseListener.this, viewer.getHostActivity());
            JsonResultTask task = Downloader.createTask(callback);
            task.setProgressBar(progressBar);
            task.execute(ProfileApi.loginPath("token"));
        } else
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
    }
}
