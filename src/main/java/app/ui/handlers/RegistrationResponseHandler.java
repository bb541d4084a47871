/*
 * Response callback for the registration request that parses the server reply as JSON. A parsed
 * reply is shown in a non-cancelable dialog built through RegistrationDialog's static builder;
 * when the reply's login flag is true, its OK button writes a marker file, finishes the
 * registration screen and starts the launcher. An unparsed reply re-enables the OTP button and
 * shows a long toast with the message or a default error. Byte responses are ignored.
 */
package app.ui.handlers;

import raldalia.activities.Launcher;
import raldalia.activities.Registeration;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.core.BaseApplication;
import app.core.Downloader;
import app.http.FileStorage;
import app.http.RegistrationDialog;
import app.json.JsonUtils;
import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class RegistrationResponseHandler extends ResponseCallback
{
    public final Registeration registration;

    /**
     * Two activities are taken: the first is kept for all later use, and the second only goes to
     * the base callback.
     */
    public RegistrationResponseHandler(final Registeration registration, Registeration context) {
        super(context);
        this.registration = registration;
    }

    @Override
    public final void onResult(String response) {
        // Prepare :
        final JSONObject jsonObject = Downloader.parseJson(response);
        // Both fields are read before the null check, and message is reused by the error toast
        // when it is non-null.
        final String message = JsonUtils.getString("message", jsonObject);
        final boolean login = JsonUtils.getBoolean("login", jsonObject);
        final Registeration context = registration;
        if (jsonObject != null) {
            final RegistrationDialog dialog = new RegistrationDialog(context);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            RegistrationDialog.builder.setTitle(BaseApplication.getResourceString(R.string.str_server_response));
            RegistrationDialog.builder.setMessage(message);
            dialog.setCancelable(false);
            // Add "OK" button to the dialog
            RegistrationDialog.builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    if (login) {
                        final Registeration context = registration;
                        context.getClass();
                        // Writes "1" to log.dat in the files directory, finishes this screen and
                        // clears the initialized flag before the launcher is opened.
                        FileStorage.saveTextToFilesDir("log.dat", "1");
                        context.finish();
                        BaseApplication.initialized = false;
                        // Open the configured launcher, or "Launcher" by default
                        Class launcherType = BaseApplication.launcherClass;
                        final Registeration launcherContext = context;
                        if (launcherType == null)
                            launcherType = Launcher.class;
                        final Intent intent = new Intent(launcherContext, launcherType);
                        launcherContext.startActivity(intent);
                    }
                    d.dismiss();
                }
            });
            // Show the dialog
            RegistrationDialog.builder.create().show();
        } else {
            // Re-enabling the button lets the user send the OTP request again.
            context.sendOtpButton.setEnabled(true);
            String errorMessage = (message != null ? message : Downloader.DEFAULT_ERROR);
            BaseApplication.showToast(Toast.LENGTH_LONG, context, errorMessage);
        }
    }

    @Override
    public final void onBytes(byte[] response) {}
}
