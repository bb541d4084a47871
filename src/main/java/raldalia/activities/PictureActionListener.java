/*
 * Handles the choice made in the profile-picture dialog from ProfileImageClickListener. Index 0
 * picks a new image and index 1 asks the server to delete the current one. Picking uses the
 * activity's launcher on API 30 and above, and otherwise the content picker with request code 1.
 * Either way it installs PictureUploadCallback on the profile screen to upload the result.
 * Deletion reads the picture list from the cached user profile JSON and posts picture_delete for
 * its first entry, with ProfileRefreshCallback handling the reply.
 */
package raldalia.activities;

import android.content.DialogInterface;
import android.provider.MediaStore;

import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.profile.ProfileApi;
import app.profile.ProfileRefreshCallback;

import app.core2.LegacyPickActivity;
import app.core2.SystemUtils;

import app.json.JsonUtils;

import org.json.JSONObject;

final public class PictureActionListener implements DialogInterface.OnClickListener {

    final ProfileImageClickListener listener;
    public PictureActionListener(ProfileImageClickListener listener) {
        this.listener = listener;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int selected) {

        if (selected == 0) {

            // API level 30 and above go through the activity's launcher; older versions use the
            // content picker.
            if (SystemUtils.isSdkAtLeast(30)) {
                LegacyPickActivity activity = listener.profile;
                int requestCode = Profile.REQUEST_CODE;
                SystemUtils.pickImage(activity, activity.launcher);
            }
            else {
                // Request code 1 is one of the two codes PictureUploadCallback acts on.
                SystemUtils.pickContent(
                        1,
                        listener.profile,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "Select A Picture");
            }
            // Set on both paths; PictureUploadCallback acts on code 1 (content picker) and 66
            // (the launcher's fixed code).
            listener.profile.listener = new PictureUploadCallback(this);

        } else if (selected == 1) {

            // Deletion needs a cached profile with a "writer" value; otherwise the tap does
            // nothing.
            JSONObject json = BaseApplication.userProfile.userProfile;
            String writer = JsonUtils.getString("writer", json);
            if (json != null && writer != null) {
                String[] pictures = JsonUtils.toStringArray(JsonUtils.get("pictures", json));
                // A missing or empty picture list sends no request.
                if (pictures != null && pictures.length > 0) {
                    // Request deletion of the first listed picture
                    final String toDelete = pictures[0];
                    // The body is a new object holding only picture_delete; the cached profile
                    // JSON is not sent.
                    json = JsonUtils.put(new JSONObject(), "picture_delete", toDelete);
                    JsonResultTask task = Downloader.createTask(
                            new ProfileRefreshCallback(BaseApplication.getAppContext()));
                    task.setBodyParams(json);
                    task.execute(new String[]{ProfileApi.profilePath()});
                }
            }
        }
    }
}
