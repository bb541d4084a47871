/*
 * Acts as the share gate, the counterpart of SaveCounterTask. It keeps its own counter and limit
 * keys but shares the fuel-cost key. Each call records one more share, then returns true to allow
 * sharing or false after showing a rewarded ad. toString gives the message text about sharing
 * after ads or a purchase.
 */
package solravia;

import static app.core2.BaseApplication.getResourceString;
import static app.core2.BaseApplication.prefs;
import static app.core2.BaseApplication.savePrefInt;

import com.adivery.sdk.Adivery;

import app.core.BaseApplication;

import ir.apgol.teachmebank.R;

import java.util.concurrent.Callable;

import app.core2.SystemUtils;

import app.http.FileStorage;
import app.http.FormatUtils;

public final class ShareCounterTask implements Callable {
    @Override
    public String toString() {
        return getResourceString(R.string.str_sharing_will_activate_after_ads_or_purchase);
    }

    @Override
    public Object call() {
        // Every share counts; as in the save gate, the limit test uses the value read before the
        // increment.
        int currentCount = prefs.getInt(BaseApplication.execCheckKey("SHARE_COUNTER"), 0);
        savePrefInt(BaseApplication.execCheckKey("SHARE_COUNTER"), currentCount + 1);
        // Limits are skipped entirely while hasUnpurchasedItems returns true, so the call simply
        // returns true.
        boolean allowSharing = !TeachMeBankConfig.hasUnpurchasedItems();
        if (allowSharing) {
            String shareNewUserLimitText = BaseApplication.lmsStore.getLocalString("tmb_allow_share_count_new_user");
            int sharingNewUserLimit = FormatUtils.parseInt(shareNewUserLimitText);
            // Values parsed below 1 fall back to 20 for the new-user limit, 5 for the old-user
            // limit and 3 for the fuel cost.
            if (sharingNewUserLimit < 1)
                sharingNewUserLimit = 20;

            String shareOldUserLimitText = BaseApplication.lmsStore.getLocalString("tmb_allow_share_count_old_user");
            int sharingOldUserLimit = FormatUtils.parseInt(shareOldUserLimitText);
            if (sharingOldUserLimit < 1)
                sharingOldUserLimit = 5;

            String fuelSpendingText = BaseApplication.lmsStore.getLocalString("tmb_share_save_fuel_spending");
            int fuelSpending = FormatUtils.parseInt(fuelSpendingText);
            if (fuelSpending < 1)
                fuelSpending = 3;

            // A null result for this file selects the new-user limit; any text selects the
            // old-user limit.
            String oldVersion = FileStorage.readTextFromFilesDir("log2.dat");
            if (oldVersion == null) {
                if (currentCount > sharingNewUserLimit) {
                    if (TeachMeBankConfig.getFuelLeft() < 1) {
                        if (SystemUtils.isNetworkConnected()) {
                            Adivery.showAd("YOUR_ADIVERY_PLACEMENT_ID");
                            return false;
                        }
                    } else {
                        TeachMeBankConfig.consumeFuel(fuelSpending);
                    }
                }
            } else {
                // With defaults and the old-user limit, a prior count of 6 exceeds 5. Then 4 fuel
                // left drops to 1 after spending 3, while 0 fuel with a connection shows an ad and
                // returns false.
                if (currentCount > sharingOldUserLimit) {
                    if (TeachMeBankConfig.getFuelLeft() < 1) {
                        if (SystemUtils.isNetworkConnected()) {
                            Adivery.showAd("YOUR_ADIVERY_PLACEMENT_ID");
                            // Without a network connection the ad is skipped and the share is
                            // allowed, even with no fuel left.
                            return false;
                        }
                    } else {
                        TeachMeBankConfig.consumeFuel(fuelSpending);
                    }
                }
            }
        }
        return true;
    }
}
