/*
 * Receives the ad SDK's callbacks for one activity and shares state through static fields of
 * CourseHomeFragment. Load callbacks set the blocked flags. A shown rewarded ad stamps
 * lastRefreshTime, and the close handler acts only while that stamp is set. For the reward
 * placement a close either grants counter points or offers replay or ad removal. For the refuel
 * placement it stores a fuel count. An interstitial close opens the selected course link.
 */
package app.obrivo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.attach.AttachmentDialogs;
import app.attach.MiniDatabase;
import app.core2.SystemUtils;
import app.core.BaseApplication;
import app.core.LocalDataStore;
import app.http.FormatUtils;

import com.adivery.sdk.AdiveryListener;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import solravia.CourseHomeFragment;
import solravia.PostView;
import solravia.TeachMeBankConfig;
import solravia.TeachMeLMSRouter;

import app.json.JsonUtils;

public final class RewardAdListener extends AdiveryListener {
    public final FragmentActivity activity;

    /**
     * Instantiates a new ads listener instance.
     *
     * @param activity the binding activity
     */
    public RewardAdListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override public void log(String message, String reward_ad) {
    }

    @Override public void onInterstitialAdLoaded(String placementId) {
        CourseHomeFragment.interstitialAdBlocked = true;
    }

    @Override public void onRewardedAdLoaded(String placementId) {
        CourseHomeFragment.rewardedAdBlocked = true;
    }

    @Override public void onAppOpenAdLoaded(String placementId) {
    }

    @Override public void onRewardedAdShown(String placementId) {
        CourseHomeFragment.lastRefreshTime = FormatUtils.nowSeconds(); // now
    }

    @Override public void onRewardedAdClosed(String placementId, boolean isRewarded) {
        if (placementId.equals("YOUR_REWARD_PLACEMENT_ID")) {
            // The close is handled only after onRewardedAdShown stamped the time, and zeroing the
            // stamp makes a repeated close a no-op.
            if (CourseHomeFragment.lastRefreshTime == 0) return;
            CourseHomeFragment.lastRefreshTime = 0;
            if (isRewarded) {
                LocalDataStore localData = BaseApplication.settingsStore;
                // The reward amount comes from the settings JSON, or is -1 when no settings JSON
                // is loaded.
                MiniDatabase.addToCounter(localData.jsonData != null ? JsonUtils.getInt("android_reward_per_ads", localData.jsonData) : -1);
                // Menu points are refreshed after the counter changes.
                TeachMeLMSRouter.updateMenuPoints();
                BaseApplication.toastRes(R.string.str_access_granted);
            } else {
                int defaultTheme = AttachmentDialogs.defaultValue;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.img_clipart_delete);
                builder.setTitle(R.string.str_no_reward);
                builder.setMessage(R.string.str_must_play_whole_ads);
                builder.setPositiveButton(R.string.str_play_ads, new DialogInterface.OnClickListener() {
                    // Play Again
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.mainHandler.postDelayed(new Runnable() {
                            @Override public void run() {
                                // Replays the ad for the course code selected at the time this
                                // runs.
                                CourseHomeFragment.showAdThenOpen(activity, null, CourseHomeFragment.selectedCourseCode);
                            }
                        }, 250);
                    }
                });
                builder.setNegativeButton(R.string.str_remove_ads, new DialogInterface.OnClickListener() {
                    // Buy No-Ads
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.mainHandler.postDelayed(new Runnable() {
                            @Override public void run() {
                                // Offers purchase for the item that
                                // CourseHomeFragment.pendingAdObject holds when this runs.
                                TeachMeBankConfig.offerDownloadOrAds(activity, CourseHomeFragment.pendingAdObject, true);
                            }
                        }, 250);
                    }
                });
                builder.create().show();
            }
        } else if (placementId.equals("YOUR_REFUEL_PLACEMENT_ID")) {
            // An unrewarded refuel ad leaves the stored fuel untouched.
            if (!isRewarded) {
                BaseApplication.toastRes(R.string.str_fuel_not_received);
                return;
            }
            LocalDataStore localData = BaseApplication.settingsStore;
            int fuelLeft = localData.jsonData != null ? JsonUtils.getInt("tmb_refueling_reward_count", localData.jsonData) : -1;
            // Any value below 1 falls back to 17: a missing settings JSON gives -1, so 17 is
            // stored, while a setting of 5 stays 5.
            if (fuelLeft < 1) fuelLeft = 17;
            // The count replaces the stored fuel rather than adding to it.
            BaseApplication.savePrefInt("actions_fuel_left", fuelLeft);
        }
    }

    @Override public void onInterstitialAdClosed(String placementId) {
        SystemUtils.mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                // The course code is read when the delayed task runs, 250 ms after the close, not
                // when the ad closes.
                String itemCode = CourseHomeFragment.selectedCourseCode;
                PostView.openLink(activity, itemCode, null);
            }
        }, 250);
    }
}
