/*
 * Handles profile-update broadcasts for one SlidingMenuActivity. When the pid extra names the
 * current user or is "1", it reloads the profile picture and guest name in the side menu, then
 * calls the activity's onProfileUpdated hook. A broadcast without pid is dropped.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.profile.UserProfile;

import ir.apgol.teachmebank.R;

public final class ProfileUpdateReceiver extends BroadcastReceiver {
    public final SlidingMenuActivity activity;

    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onReceive(final Context context, final Intent intent) {
        final String user_code = intent.getStringExtra("pid");
        if (user_code == null) {
            return;
        }

        // "1" matches any user, alongside the current user's own code. BaseApplication.userProfile must
        // be set.
        if (user_code.equals(BaseApplication.userProfile.getCode()) || user_code.equals("1")) {
            // Activities without a side menu skip both the refresh and onProfileUpdated. The menu
            // layout must contain the picture, progress bar and name views.
            if (activity.slidingMenu != null) {
                final UserProfile userProfile = BaseApplication.userProfile;
                userProfile.refreshPicture(
                        (ImageView) activity.slidingMenu.findViewById(R.id.ImgUserProfile),
                        (ProgressBar) activity.slidingMenu.findViewById(R.id.PrgProfileImageDownload)
                );
                ((TextView) activity.slidingMenu.findViewById(R.id.TxtUserName)).setText(userProfile.getGuestName());
                activity.onProfileUpdated();
            }
        }
    }

    public ProfileUpdateReceiver(SlidingMenuActivity activity) {
        this.activity = activity;
    }
}
