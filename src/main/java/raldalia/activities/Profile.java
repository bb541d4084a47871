/*
 * Profile screen where the user edits a display name and manages the profile picture. onCreate
 * wires the views and listeners before calling super.onCreate, and a subclass can supply its own
 * layout through getLayoutId. onResume refreshes the picture and registers a receiver for the
 * image-sync broadcast that refreshes it again. onPause unregisters that receiver, so sync
 * broadcasts only update the picture between onResume and onPause. The view fields are public
 * because the listener and callback classes in this package read and change them.
 */
package raldalia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.core.BaseApplication;
import app.core2.LegacyPickActivity;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public class Profile extends LegacyPickActivity {

    public static final int REQUEST_CODE;
    /**
     * The view fields are public because PictureUploadCallback, SaveProfileClickListener and
     * SaveProfileCallback reach into them.
     */
    public ProgressBar imageProgress;
    public ImageView profileImage;
    public EditText nameInput;
    public Button saveButton;
    public BroadcastReceiver profileReceiver;

    static {
        REQUEST_CODE = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard starts hidden even though the screen has a name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Hide keyboard first
        // -1 from getLayoutId means the default profile layout is used.
        setContentView(getLayoutId() != -1 ? getLayoutId() : R.layout.fallon_activity_profile);

        imageProgress = (ProgressBar) findViewById(R.id.PrgProfileImageDownload);
        profileImage = (ImageView) findViewById(R.id.ImgUserProfile);

        // Tapping the profile image offers picking a new image or deleting the current one
        profileImage.setOnClickListener(new ProfileImageClickListener(this));

        // Init user name input
        nameInput = (EditText) findViewById(R.id.EditTxt_UserName);
        // A null stored name shows as empty text.
        nameInput.setText(BaseApplication.userProfile.userName != null ? BaseApplication.userProfile.userName : "");

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.PrgSendingNewProfileIntel);

        saveButton = (Button) findViewById(R.id.Btn_SaveProfileIntel);
        saveButton.setOnClickListener(new SaveProfileClickListener(this, progressBar));

        super.onCreate(savedInstanceState);
    }

    /**
     * Hook for subclasses; returning -1 keeps the default layout.
     */
    public int getLayoutId() {
        return -1;
    }

    /**
     * Builds the user profile name information before it is sent to the server.
     */
    public JSONObject buildNameJson() {
        JSONObject json = new JSONObject();
        final String userName = nameInput.getText().toString();
        if (userName.length() <= 1) {
            return json;
        }
        return JsonUtils.put(json, "user_profile[name]", userName);
    }

    @Override public final void onPause() {

        // Clearing the field after unregistering makes onResume build a fresh receiver and keeps a
        // second pause from unregistering it twice.
        if (profileReceiver != null) {
            unregisterReceiver(profileReceiver);
            profileReceiver = null;
        }
        super.onPause();
    }

    @Override public final void onResume() {
        super.onResume();
        BaseApplication.userProfile.refreshPicture(profileImage, imageProgress);

        if (profileReceiver == null) {
            profileReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseApplication.userProfile.refreshPicture(profileImage, imageProgress);
                }
            };
        }

        // Registered on every resume and paired with the unregister in onPause.
        final IntentFilter intentFilter = new IntentFilter("ir.fallon.profileupdate.image.sync");
        registerReceiver(profileReceiver, intentFilter);
    }

}
