/*
 * Keeps the SlidingMenuActivity it was built with and, on each broadcast, looks up the menu's
 * picture view and progress bar and hands both to userProfile.refreshPicture.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ir.apgol.teachmebank.R;

/**
 * Reloads the sliding menu's profile picture when an image sync broadcast for the current user
 * (or "1", any user) arrives.
 */
public final class ImageSyncReceiver extends BroadcastReceiver {
    public final SlidingMenuActivity activity;

    public ImageSyncReceiver(SlidingMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String userCode = intent.getStringExtra("pid");
        // With no pid, or before the sliding menu exists, there are no views to update, so the
        // broadcast is dropped.
        if (userCode == null || activity.slidingMenu == null) {
            return;
        }
        // userCode is non-null here, so a null profile code matches only "1".
        if (userCode.equals("1") || userCode.equals(BaseApplication.userProfile.getCode())) {
            BaseApplication.userProfile.refreshPicture(
                    (ImageView) activity.slidingMenu.findViewById(R.id.ImgUserProfile),
                    (ProgressBar) activity.slidingMenu.findViewById(R.id.PrgProfileImageDownload));
        }
    }
}
