/*
 * When the profile image is tapped and the local "profile_picture" setting is true, shows a list
 * dialog with "new" and "delete" entries and a close button. The entries' positions 0 and 1 select
 * PictureActionListener's two branches. When the setting is false, it only shows a toast saying
 * profile pictures are disabled.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.view.View;

import app.attach.AttachmentDialogs;
import app.core.BaseApplication;


import ir.apgol.teachmebank.R;

public final class ProfileImageClickListener implements View.OnClickListener {

    final Profile profile;

    public ProfileImageClickListener(Profile profile) {
        this.profile = profile;
    }

    @Override public final void onClick(View view) {
        if (BaseApplication.settingsStore.getLocalBoolean("profile_picture")) {
            String addPromotion = BaseApplication.getResourceString(R.string.str_new_profile_image);
            String removePropmotion = BaseApplication.getResourceString(R.string.str_delete_profile_image);
            // The array order matters: the add entry must stay at index 0 and the delete entry at
            // index 1.
            AlertDialog.Builder builder = AttachmentDialogs.createListDialog(profile,
                    new String[]{addPromotion, removePropmotion},
                    new PictureActionListener(this));
            builder.setIcon(android.R.drawable.ic_menu_edit);
            builder.setTitle(R.string.str_profile_picture_actions);
            builder.setNegativeButton(R.string.str_close, new DialogDismissListener());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            BaseApplication.toastRes(R.string.str_profile_pictures_disabled);
        }
    }
}
