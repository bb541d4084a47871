/*
 * Drives a two-step sign-in: a phone screen collects a ten-digit number, confirms it and sends it
 * to the login API, then an OTP screen collects the code, submits it and runs a countdown before
 * resending is allowed. Both screens are layouts swapped into the same activity with
 * setContentView, so view fields such as progressBar are rebound each time a screen is shown. The
 * time of the last successful number submission is kept in preferences, letting onCreate reopen
 * the OTP screen with the remaining countdown. The countdown is a Runnable reposted on the main
 * handler every second and removed in onDestroy.
 */
package raldalia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core2.SystemUtils;

import app.attach.AppUtils;
import app.attach.CompatUtils;
import app.attach.JsonResultTask;

import app.net.ResponseCallback;

import app.core.BaseApplication;
import app.core.BaseActivity;
import app.core.Downloader;

import app.ui.handlers.RegistrationResponseHandler;

import ir.apgol.teachmebank.R;

import app.json.JsonUtils;

import org.json.JSONObject;

import app.profile.ProfileApi;

import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.RegistrationDialog;

// Registers the user with a phone number and a one-time password.
public class Registeration extends BaseActivity {
    /**
     * Bound only by the phone screen; the send callback re-enables it after a failed request.
     */
    public Button checkNumberButton;
    public ProgressBar progressBar;
    /**
     * Preference key holding the SystemUtils.currentTimeSeconds value of the last accepted number
     * submission, written in sendPhoneNumber and read in onCreate.
     */
    public final String lastOtpRequestKey = "last_otp_request";
    /**
     * Four minutes (240 s) must pass after a submission before the resend button is enabled.
     */
    public final int resendIntervalSeconds = 4 * 60; //second
    /**
     * Seconds left on the countdown; restored to the full interval when it runs out.
     */
    public int secondsLeft = resendIntervalSeconds;
    /**
     * Last number entered, without its leading zero; kept so the phone screen can be refilled and
     * resend can reuse it.
     */
    public String phoneNumber;
    public Button resendOtpButton;
    public Button sendOtpButton;
    /**
     * Minute and second parts of secondsLeft, recomputed on each countdown tick.
     */
    public int displayMinutes;
    public int displaySeconds;
    public CheckBox privacyCheckBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing preference reads as 0, so the difference is huge and the phone screen is
        // shown.
        long lastOtpRequest = BaseApplication.prefs.getLong(lastOtpRequestKey, 0);
        long timesDifference = SystemUtils.currentTimeSeconds() - lastOtpRequest;

        // Resume the OTP screen if the last request is still within the resend interval.
        if(timesDifference <= resendIntervalSeconds){
            showOtpScreen();
            // This runs after showOtpScreen yet still in time, because the countdown posted there
            // first fires a second later and so already sees the remaining time. Example: a
            // request 100 s ago leaves 240 - 100 = 140, shown as 139 on the first tick.
            secondsLeft = resendIntervalSeconds - (int)(SystemUtils.currentTimeSeconds() - lastOtpRequest);
        } else {
            showPhoneScreen();
        }
    }

    /**
     * Ticks once a second: decrements the counter, shows the remaining time on the resend button
     * and reposts itself; when the counter reaches zero it stops reposting, enables resend and
     * restores the full interval for the next round.
     */
    public final Runnable countdownTask = new Runnable() {
        @SuppressLint({ "SetTextI18n", "DefaultLocale" }) @Override public void run() {

            secondsLeft--;

            if (secondsLeft <= 0) {
                secondsLeft = resendIntervalSeconds;
                sendOtpButton.setEnabled(false); //Disable BtnSendOTP button
                resendOtpButton.setEnabled(true); //enable BtnResendOTP button
                resendOtpButton.setText(R.string.str_resend_otp);

            } else {
                // Convert to second to minute/second forms
                displayMinutes = secondsLeft / 60;
                // Example: 125 left becomes 124 on this tick, giving 2 minutes and 4 seconds; the
                // seconds are zero-padded to "04" before going through FormatUtils.padNumber.
                displaySeconds = secondsLeft % 60;
                String resendString = BaseApplication.getResourceString(R.string.str_resend_otp);
                String prefix = FormatUtils.padNumber("" + displayMinutes);
                String suffix =
                    FormatUtils.padNumber(String.format("%02d", displaySeconds));
                resendOtpButton.setText(resendString + " (" + prefix + ":" + suffix + ")");
                // Only reposted while time remains, so the chain ends at zero or when onDestroy
                // removes it.
                SystemUtils.mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Inflates the number screen and wires it so the check button is enabled only when the field
     * holds exactly ten characters and the privacy box is ticked; confirming in the dialog then
     * calls sendPhoneNumber.
     */
    public final void showPhoneScreen() {
        setContentView(R.layout.fallon_activity_register_check);

        final TextView phoneInput = (TextView) findViewById(R.id.InpPhone_numb);

        // Refills the field when the screen is shown again, for example after resend returns here.
        if (phoneNumber != null) {
            phoneInput.setText(phoneNumber);
        }

        phoneInput.requestFocus(); //get focus on text view

        privacyCheckBox = (CheckBox) findViewById(R.id.ChbxPrivacy);

        TextView.OnClickListener privacyListener = new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking the box only updates the button once ten characters are present; with a
                // shorter number the button keeps the disabled state the text watcher gave it.
                if (phoneInput.getText().length() == 10) {
                    phoneInput.clearFocus();
                    if (privacyCheckBox.isChecked())
                        checkNumberButton.setEnabled(true);
                    else
                        checkNumberButton.setEnabled(false);
                }
            }
        };
        privacyCheckBox.setOnClickListener(privacyListener);

        findViewById(R.id.TxtPrivacy).setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked does not fire the box's click listener, so the check button is next
                // updated by a text change or a tap on the box.
                privacyCheckBox.setChecked(true);
                FormatUtils.openUrl(view.getContext(), BaseApplication.privacyUrl);
            }
        });

        checkNumberButton = findViewById(R.id.BtnCheckNumber);

        progressBar = findViewById(R.id.ProgWaitingCheck);

        phoneInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneBuffer = phoneInput.getText().toString();
                // A leading zero is dropped; the setText call fires this watcher again with the
                // shortened text, which then does the length check. Example: "0" followed by ten
                // digits (11 characters) becomes ten digits and passes.
                if (phoneBuffer.startsWith("0")) {
                    phoneInput.setText(phoneBuffer.substring(1));
                }
                if (phoneInput.getText().length() == 10) {
                    phoneInput.clearFocus();
                    if (privacyCheckBox.isChecked()) {
                        checkNumberButton.setEnabled(true);
                        return;
                    }
                }
                // Any other length, or an unticked box, disables the button.
                checkNumberButton.setEnabled(false);
            }
        });
        // Built once per phone screen and reused; only the message changes on each click.
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setIcon(R.drawable.icon_check);
        confirmDialog.setTitle(BaseApplication.getResourceString(R.string.str_registeration_check_number));
        confirmDialog.setCancelable(false);
        confirmDialog.setPositiveButton(BaseApplication.getResourceString(R.string.str_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                checkNumberButton.setEnabled(false);
                // Sends the value stored by the check button's click, not a fresh read of the
                // field.
                sendPhoneNumber(phoneNumber);
            }

        }).setNegativeButton(BaseApplication.getResourceString(R.string.str_no), new CancelClickListener());

        checkNumberButton.setOnClickListener(new Button.OnClickListener() {
              public void onClick(View v) {

                  phoneNumber= phoneInput.getText().toString();
                  // The stripped leading zero is added back for display only; the stored number
                  // stays ten digits.
                  String dialogMessage = "\"0" + phoneNumber + "\"  OK? ";
                  confirmDialog.setMessage(dialogMessage);
                  confirmDialog.create().show();
              }
        });
        // Starts disabled until the watcher or the checkbox enables it.
        checkNumberButton.setEnabled(false);
    }

    /**
     * Inflates the code screen with both buttons disabled and starts the countdown; the send
     * button unlocks once five or more characters are typed and resend unlocks when the countdown
     * ends.
     */
    public final void showOtpScreen() {
        setContentView(R.layout.fallon_activity_register_otp);
        final EditText otpInput = (EditText) findViewById(R.id.EdtTxt_OtpAccept);
        otpInput.requestFocus();

        sendOtpButton = (Button) findViewById(R.id.BtnSendOTP);
        resendOtpButton = (Button) findViewById(R.id.BtnResendOTP);
        progressBar = findViewById(R.id.ProgWaitingOtp);

        resendOtpButton.setEnabled(false);
        sendOtpButton.setEnabled(false);

        otpInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Never disables again, so deleting characters after reaching five leaves the
                // button enabled.
                if (otpInput.getText().length() >= 5) {
                    sendOtpButton.setEnabled(true);
                }
            }
        });

        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns to the number screen and resubmits the stored number directly, skipping
                // the confirmation dialog.
                showPhoneScreen();
                if (phoneNumber != null) {
                    sendPhoneNumber(phoneNumber);
                }
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String OTPAccReq = otpInput.getText().toString();
                JsonResultTask task = Downloader.createTask(new RegistrationResponseHandler(Registeration.this, Registeration.this));
                task.setProgressBar(progressBar);
                // The entered code goes to the login API as an "accept_code:" path segment;
                // disabling the button afterwards blocks repeat taps until a text change
                // re-enables it.
                task.execute(ProfileApi.loginPath("accept_code:" + OTPAccReq));
                sendOtpButton.setEnabled(false);
            }
        });

        otpInput.requestFocus();
        // Starts the countdown one second from now, counting down from the current secondsLeft.
        SystemUtils.mainHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * Submits the number to the login API and handles the reply: an unparsable reply re-enables
     * the check button and toasts an error, an "update" key triggers the version dialog, and
     * otherwise the submission time is saved and a server-message dialog leads to the OTP screen.
     */
    public final void sendPhoneNumber(final String phoneNumber) {
        ResponseCallback handler = new ResponseCallback(this) {
            @Override
            public void onResult(String result) {
                JSONObject json = Downloader.parseJson(result);
                // Read before the null check; in the failure branch a null message falls back to
                // Downloader.DEFAULT_ERROR.
                String message = JsonUtils.getString("message", json);

                if (json == null) {
                    checkNumberButton.setEnabled(true);
                    if (message == null) {
                        message = Downloader.DEFAULT_ERROR;
                    }
                    BaseApplication.showToast(Toast.LENGTH_LONG, Registeration.this, message);
                } else {
                    if (JsonUtils.hasKey("exist", json)) {
                        // Independent of the branch below, so this file is written even when an
                        // update is required.
                        FileStorage.saveTextToFilesDir("log2.dat", "1");
                    }

                    if (json.has("update")) {
                        // The OTP step is skipped in this case and no request time is saved, so a
                        // restart shows the phone screen again.
                        FileStorage.saveTextToFilesDir(BaseApplication.fileStorage.updateFileName, "1");
                        BaseApplication.showVersionDialog(Registeration.this);
                    } else {
                        // We save time that OTP arrived.
                        BaseApplication.savePrefLong(lastOtpRequestKey, SystemUtils.currentTimeSeconds());

                        // Made not cancelable, so the OK button is the way forward and it always
                        // leads to the OTP screen.
                        RegistrationDialog otpDialog = new RegistrationDialog(Registeration.this);
                        otpDialog.setIcon(android.R.drawable.ic_dialog_info);
                        RegistrationDialog.builder.setTitle(BaseApplication.getResourceString(R.string.str_server_response));
                        RegistrationDialog.builder.setMessage(message);
                        otpDialog.setCancelable(false);
                        RegistrationDialog.builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showOtpScreen();
                            }
                        });
                        RegistrationDialog.builder.create().show();
                    }
                }
            }
            @Override
            public void onBytes(byte[] bytes) { }
        };
        // Create a task
        JsonResultTask task = Downloader.createTask(handler);

        task.setProgressBar(progressBar);
        // The path is "phone/phone_code:98/", then the number with a "phone_number:" prefix, then
        // "/confirm:accept", joined by the concat helpers and wrapped by ProfileApi.loginPath.
        String link = ProfileApi.loginPath("phone/phone_code:98/" + CompatUtils.concat(AppUtils.concat2("phone_number:", phoneNumber), "/confirm:accept"));
        // Run the task
        task.execute(link);
    }

    @Override
    protected void onDestroy() {
        // Stops any pending countdown tick so it cannot update buttons of a destroyed activity.
        SystemUtils.mainHandler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

}
