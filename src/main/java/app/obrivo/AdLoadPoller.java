/*
 * Polls every 500 ms on the main handler until the reward placement reports loaded, counting
 * attempts in the static CourseHomeFragment.messageCount. On success or on the tenth attempt it
 * resets the counter and dismisses the dialog. If polling starts at zero, at most ten runs happen,
 * about 4.5 s apart from the first.
 */
package app.obrivo;

import android.app.AlertDialog;
import android.os.Handler;

import com.adivery.sdk.Adivery;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

import solravia.CourseHomeFragment;

public final class AdLoadPoller implements Runnable {
    public final AlertDialog dialog;

    /**
     * Instantiates a new poller for checking loaded state of an ad.
     *
     * @param dialog the modal dialog to interact with
     */
    public AdLoadPoller(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void run() {
        // The counter is static and shared, so a nonzero start value leaves fewer attempts.
        ++CourseHomeFragment.messageCount;
        if (Adivery.isLoaded("YOUR_REWARD_PLACEMENT_ID")) {
            CourseHomeFragment.messageCount = 0;
            dialog.dismiss();
            // The ad is shown 100 ms after the dialog is dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    Adivery.showAd("YOUR_REWARD_PLACEMENT_ID");
                }
            }, 100);
        } else if (CourseHomeFragment.messageCount >= 10) {
            CourseHomeFragment.messageCount = 0;
            dialog.dismiss();
            BaseApplication.showToastMessage("Loading Ads Failed");
        } else SystemUtils.mainHandler.postDelayed(this, 500);
    }
}
