/*
 * Sends the edited name when Save is tapped. An empty JSON from buildNameJson, meaning a name
 * shorter than two characters, stops here. Otherwise Save is disabled until SaveProfileCallback
 * re-enables it, and ProfileApi.saveProfile gets the JSON, progress bar and callback.
 */
package raldalia.activities;

import android.view.View;
import android.widget.ProgressBar;

import app.profile.ProfileApi;

import org.json.JSONObject;

public final class SaveProfileClickListener implements View.OnClickListener {

    final Profile profile;
    final ProgressBar progressBar;

    public SaveProfileClickListener(Profile profile, ProgressBar progressBar) {
        this.profile = profile;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(View view) {

        JSONObject jsonName = this.profile.buildNameJson();
        if (jsonName.length() <= 0) return;

        profile.saveButton.setEnabled(false);

        SaveProfileCallback callback = new SaveProfileCallback(this, profile);
        ProfileApi.saveProfile(jsonName, progressBar, callback);
    }
}
