/*
 * Handles the server's reply to a profile save. It re-enables the Save button that
 * SaveProfileClickListener disabled, resets the name field to the stored profile's guest name, and
 * shows a toast that the data was saved.
 */
package raldalia.activities;

import app.core.BaseApplication;

import app.net.ResponseCallback;


import ir.apgol.teachmebank.R;

public final class SaveProfileCallback extends ResponseCallback {

    final SaveProfileClickListener listener;

    public SaveProfileCallback(SaveProfileClickListener listener, Profile profile) {
        super(profile);
        this.listener = listener;
    }

    @Override
    public final void onResult(String result) {
        this.listener.profile.saveButton.setEnabled(true);
        this.listener.profile.nameInput.setText(BaseApplication.userProfile.getGuestName());
        BaseApplication.toastRes(R.string.str_intel_saved);
    }

    @Override
    public final void onBytes(byte[] result) {
        // Raw responses are ignored here
    }
}
