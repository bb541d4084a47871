/*
 * Acts as the save gate: each call bumps a persisted save counter, then returns true to allow the
 * save or false after showing a rewarded ad. Limits and the fuel cost come from local LMS strings.
 * toString supplies a message text about saving after ads or a purchase.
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

public final class SaveCounterTask implements Callable {
    @Override
    public String toString() {
        return getResourceString(R.string.str_saving_will_activate_after_ads_or_purchase);
    }

    @Override
    public Object call() {
        // currentCount1, read before the increment, drives the limit test; currentCount2 is the
        // copy that is incremented and stored.
        int currentCount1 = prefs.getInt(BaseApplication.execCheckKey("SAVE_COUNTER"), 0);
        int currentCount2 = prefs.getInt(BaseApplication.execCheckKey("SAVE_COUNTER"), 0);
        ++currentCount2;
        savePrefInt(BaseApplication.execCheckKey("SAVE_COUNTER"), currentCount2);
        // The limits apply only when hasUnpurchasedItems is false; otherwise every call returns
        // true right after counting.
        boolean allowSharing = !TeachMeBankConfig.hasUnpurchasedItems();
        if (allowSharing) {
            String shareNewUserLimitText = BaseApplication.lmsStore.getLocalString("tmb_allow_save_count_new_user");
            int sharingNewUserLimit = FormatUtils.parseInt(shareNewUserLimitText);
            // Parsed values below 1 fall back to defaults: 20 saves for the new-user limit, 5 for
            // the old-user limit and 3 fuel per save.
            if (sharingNewUserLimit < 1)
                sharingNewUserLimit = 20;

            String shareOldUserLimitText = BaseApplication.lmsStore.getLocalString("tmb_allow_save_count_old_user");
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
                // With defaults, a stored count of 21 exceeds 20, so the save either spends 3 fuel
                // or, with no fuel and a network connection, shows an ad and returns false. With
                // no fuel and no connection it falls through to true.
                if (currentCount1 > sharingNewUserLimit) {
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
                if (currentCount1 > sharingOldUserLimit) {
                    if (TeachMeBankConfig.getFuelLeft() < 1) {
                        if (SystemUtils.isNetworkConnected()) {
                            Adivery.showAd("YOUR_ADIVERY_PLACEMENT_ID");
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
