/*
 * Receives the picked image, shows it at once in the profile screen's ImageView, and posts it to
 * the profile endpoint as the new picture. It reaches the Profile activity through the chain from
 * PictureActionListener to ProfileImageClickListener.
 */
package raldalia.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;

import app.attach.JsonResultTask;
import app.core.Downloader;
import app.profile.ProfileApi;
import app.profile.ProfileLoadCallback;

import app.core2.BaseApplication;
import app.core2.PickResultActivity;

import app.json.JsonUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Receives the picked image; code 1 (content picker) and 66 (LegacyPickActivity's launcher) are
 * handled, and other codes are ignored.
 */
public final class PictureUploadCallback implements PickResultActivity.ResultListener {
    /**
     * Used only to reach the Profile activity's views through its listener.
     */
    private final PictureActionListener actionListener;
    public PictureUploadCallback(PictureActionListener actionListener) {
        this.actionListener = actionListener;
    }
    @Override public final void onResult(int code, JSONObject json) {
        String[] photoList;
        File image;
        switch (code) {
            case 66:
            case 1:
                // The result JSON becomes a string array and only the first entry is used, as a
                // file path.
                photoList = JsonUtils.toStringArray(json);
                String imageName = photoList[0].toString();
                image = new File(imageName);
                // If the path is not an existing regular file, nothing is shown or uploaded.
                if (image.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageName);
                    actionListener.listener.profile.profileImage.setImageBitmap(bitmap);
                    ProgressBar loader = actionListener.listener.profile.imageProgress;
                    int mode = ProfileApi.DEFAULT_MODE;

                    // Upload the picked image as the new profile picture
                    JsonResultTask task = Downloader.createPostTask(new ProfileLoadCallback(
                            BaseApplication.getAppContext()));
                    // The profile screen's image progress bar shows the upload.
                    task.setProgressBar(loader);
                    String fileBody = "profile_picture";
                    // The task's arguments are the profile URL, the form field name, and the
                    // image's absolute path.
                    task.execute(new String[]{ProfileApi.profilePath(), fileBody, image.getAbsolutePath()});
                }
                break;
        }
    }
}
