/*
 * Configures the app module. It fills the base application's URLs, API version and screen classes,
 * merges updated server settings into the settings store, and offers static helpers used by the
 * course, PDF and counter classes. Purchases are checked through item codes built from tmb_g, a
 * group index and a suffix, read from the commerce store. A fuel count kept in preferences is
 * spent by the share and save gates unless a setting makes it infinite. PDFs open either after a
 * short delay or through a background task that merges in an intro file.
 */
package solravia;

import static app.core2.BaseApplication.broadcastIntent;
import static app.core2.BaseApplication.getResourceString;
import static app.core2.BaseApplication.prefs;
import static app.core2.BaseApplication.savePrefInt;
import static app.core2.BaseApplication.savePrefLong;
import static app.core2.BaseApplication.showToastMessage;
import static app.core2.BaseApplication.toastRes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.attach.CompatUtils;

import commerce.BaseCommerceActivity;
import commerce.CommerceSync;

import app.core.BaseApplication;
import app.core.ItemBase;

import ir.apgol.teachmebank.R;

import app.exam.BaseModule;

import java.io.File;

import org.json.JSONObject;

import app.profile.UserProfile;

import telvorix.routers.RouterTempCommerce;
import telvorix.routers.TelvoRixRouterMessenger;
import telvorix.activities.ActivityOnlineExamCreator;

import ixvoto.activities.PdfViewer;
import ixvoto.activities.Profile;
import ixvoto.activities.WebBrowser;

import app.core2.SystemUtils;

import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;

import app.json.JsonUtils;

@SuppressWarnings("unused")
public final class TeachMeBankConfig extends BaseModule {

    /**
     * Both strings are read once, when the class is initialized.
     */
    public static final String appName = getResourceString(com.adivery.sdk.R.string.app_name);
    public static final String appTitle = getResourceString(ir.apgol.teachmebank.R.string.app_title);

    /**
     * Checks groups 1 to 6 with two codes each, twelve in all, and returns true as soon as
     * isItemAvailable is false for any of them. Only when all twelve report available does it
     * return false.
     */
    public static boolean hasUnpurchasedItems() {
        for (int i = 1; i <= 6; ++i) {
            if (!isItemAvailable("tmb_g" + i + "_delete_ads"))
                return true;
            if (!isItemAvailable("tmb_g" + i + "_download_words"))
                return true;
        }
        return false;
    }

    /**
     * Shows a purchase dialog for a known, still-available item; confirming puts one unit in the
     * cart and opens the commerce screen.
     */
    public static void confirmPurchase(Context context, final String itemCode) {
        JSONObject item = BaseApplication.commerceStore.readRecord(itemCode);
        if (item == null) {
            showToastMessage("Item Not Found : " + itemCode);
            return;
        }

        // isItemAvailable false is treated here as already purchased, so no dialog is shown.
        if (!isItemAvailable(itemCode)) {
            toastRes(R.string.str_item_already_purchased);
            return;
        }
        // The message reads: item text, a blank line, the price label, the price and the currency
        // label.
        String msg = CompatUtils.newStringBuilder(CompatUtils.newStringBuilder(CompatUtils.newStringBuilderWith(ItemBase.getText(item), "\n\n").append(getResourceString(R.string.str_price)).append(" : ").toString()).append(ItemBase.getPriceString(item)).append(" ").toString()).append(getResourceString(R.string.str_toman)).toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.str_purchase);
        builder.setMessage("\n" + msg);
        builder.setIcon(R.drawable.icon_creditcard);
        builder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BaseApplication.commerceStore.setItemCount(itemCode, 1);
                        Intent intent = new Intent(context, RouterTempCommerce.class);
                        // inCart is set before the activity starts, so it is already in place when
                        // that screen opens.
                        BaseCommerceActivity.inCart = true;
                        context.startActivity(intent);
                    }
                });
        builder.setNeutralButton(R.string.str_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Picks the download-words item for the course's group, or the delete-ads item when delete_ads
     * is true; group 2 with delete_ads true gives tmb_g2_delete_ads.
     */
    public static void offerDownloadOrAds(Context context, JSONObject course, boolean delete_ads) {
        int groupIndex = CourseHomeFragment.findSubjectIndex(course);
        String itemCode = "tmb_g" + groupIndex + "_download_words";
        if (delete_ads) {
            itemCode = "tmb_g" + groupIndex + "_delete_ads";
        }
        TeachMeBankConfig.confirmPurchase(context, itemCode);
    }

    /**
     * Callback that receives the activity and the file to display once any preparation is done.
     */
    public abstract static class FileOpener {
        public abstract void open(Activity activity, File file);
    }

    /**
     * Shows a progress dialog at once. Whichever path runs later calls the caller's opener on the
     * main thread and also dismisses the dialog.
     */
    public static void openPdf(final File file, final Activity activity, final FileOpener opener) {
        final ProgressDialogBuilder dialog = new ProgressDialogBuilder(activity);
        dialog.show();
        // Only the presence of this setting matters, not its value. When it is null, the file
        // opens unchanged after 1200 ms; otherwise a new thread prepares the merged PDF.
        boolean watchBaseApp = BaseApplication.settingsStore.getLocalString("tmb_android_attach_intro_pdf_file") != null;
        if (!watchBaseApp) {
            SystemUtils.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismissAll();
                    opener.open(activity, file);
                }
            }, 1200);
            return;
        }
        Thread pdfPrepareThread = new Thread(new PdfPreparationTask(activity, dialog, file, opener));
        pdfPrepareThread.start();
    }

    /**
     * Whenever the infinite-fuel setting is present, this reports a fixed 1000; otherwise it
     * returns the stored count, or 0 if none was ever saved.
     */
    public static int getFuelLeft() {
        String override = BaseApplication.settingsStore.getLocalString("tmb_make_fuel_infinite");
        boolean always = (override != null);
        if (always)
            return 1000;
        int fuel = prefs.getInt("actions_fuel_left", 0);
        return fuel;
    }

    /**
     * Subtracts and clamps at zero: 5 fuel minus 3 leaves 2, while 2 minus 3 stores 0. With the
     * infinite setting present nothing is stored.
     */
    public static void consumeFuel(int count) {
        String override = BaseApplication.settingsStore.getLocalString("tmb_make_fuel_infinite");
        boolean always = (override != null);
        if (always)
            return;
        int fuel = getFuelLeft();
        fuel -= count;
        if (fuel <= 0)
            fuel = 0;
        savePrefInt("actions_fuel_left", fuel);
    }

    /**
     * Decides whether a rewarded ad is due for the given preference key, which stores the last
     * time in seconds.
     */
    public static boolean shouldShowAd(String adGardPrefName, JSONObject course) {
        boolean showAds = false;
        // A null course skips the purchase check; if the course's delete-ads item reads as
        // purchased, no ad is shown.
        if (course != null) {
            String deleteAdItemId = "tmb_g" + CourseHomeFragment.findSubjectIndex(course) + "_delete_ads";
            boolean purchased = !TeachMeBankConfig.isItemAvailable(deleteAdItemId);
            if (purchased)
                return false;
        }
        boolean showSharingAdEnabled = BaseApplication.settingsStore.getLocalBoolean("android_rewarded_ads");
        if (!showSharingAdEnabled)
            return false;
        boolean hasVipPackage = UserProfile.getRewardsPoints() >= 1.0f;
        // With at least one reward point the method never returns true. It only restamps the key
        // and lowers the access count once the window has passed.
        if (hasVipPackage) {
            long alreadyConsumedPeriod = BaseApplication.settingsStore.getLocalLong("period_stamp");
            long lastShareTimestamp = prefs.getLong(adGardPrefName, 0);
            // The window is 10 days, 864000 seconds: a stamp of 1000 is due from 865000 on, and a
            // stamp at or below period_stamp is due at once.
            if (FormatUtils.nowSeconds() >= lastShareTimestamp + 10 * 24 * 60 * 60 || lastShareTimestamp <= alreadyConsumedPeriod) {
                savePrefLong(adGardPrefName, FormatUtils.nowSeconds());
                TeachMeLMSRouter.decreaseAccessCount();
            }
        } else {
            long alreadyConsumedPeriod = BaseApplication.settingsStore.getLocalLong("period_stamp");
            long lastShareTimestamp = prefs.getLong(adGardPrefName, 0);
            // && binds before ||, so this is (a stored stamp and 10 days elapsed) or (stamp at or
            // below period_stamp); a stamp of 0 can pass only through the second test.
            if (lastShareTimestamp >= 1 && FormatUtils.nowSeconds() >= lastShareTimestamp + 10 * 24 * 60 * 60 || lastShareTimestamp <= alreadyConsumedPeriod) {
                showAds = true;
            }
        }
        return showAds;
    }

    /**
     * The result is the negation of canEdit for the stored record, and the rest of this class
     * treats false as purchased.
     */
    public static boolean isItemAvailable(String itemCode) {
        CommerceSync list = BaseApplication.commerceStore;
        JSONObject item = list.readRecord(itemCode);
        return !list.canEdit(item);
    }

    @Override
    public void configure() {
        // It runs once: a non-null updateApkUrl means configuration was already applied.
        if (BaseApplication.updateApkUrl != null)
            return;
        BaseApplication.apiVersion = 0.8d;
        BaseApplication.updateApkUrl = "https://dl.vendor.example/teachme_bank_last_version.apk";
        BaseApplication.privacyUrl = "http://bat.vendor.example/telvorix/index.php/Apps/TeachMeBank/Privacy";
        BaseApplication.guideUrl = "http://bat.vendor.example/telvorix/index.php/Apps/TeachMeBank/GuideAndroid";
        BaseApplication.sharePackage = "ir.medu.shad";
        // Points the framework's default, notification, viewer, push, profile, PDF, web and
        // settings screens at these activity classes.
        BaseApplication.defaultClass = TeachMeLMSRouter.class;
        BaseApplication.notifyClass = TeachMeLMSRouter.class;
        BaseApplication.viewerClass = TelvoRixRouterMessenger.class;
        BaseApplication.pushClass = RouterTempCommerce.class;
        BaseApplication.profileClass = Profile.class;
        BaseApplication.pdfViewerClass = PdfViewer.class;
        BaseApplication.urlOpenableClass = WebBrowser.class;
        BaseApplication.SETTINGS_CLASS = ActivityOnlineExamCreator.class;
        // apiVersion must be set before this line, because it becomes the version segment of the
        // path. A value of 0.8 gives "/api_TeachMeBank_v0.8.php".
        BaseApplication.serverUrl = BaseApplication.appId + "/api_TeachMeBank_v" + BaseApplication.apiVersion + ".php";
        // The web base is the app id followed by the index script path.
        BaseApplication.webBaseUrl = CompatUtils.appendTwo(new StringBuilder(), BaseApplication.appId, "/index_TeachMeBank.php");
    }

    @Override
    public void onSettingsUpdated(JSONObject oldSettings) {
        // Merges the settings and android_settings objects of the given JSON, sends a refresh
        // broadcast, then saves the merged object; null input or a null merge result changes
        // nothing.
        if (oldSettings == null)
            return;
        JSONObject jRoot = JsonUtils.merge(JsonUtils.getObject("settings", oldSettings), JsonUtils.getObject("android_settings", oldSettings));
        if (jRoot == null)
            return;
        broadcastIntent(null, new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
        BaseApplication.settingsStore.saveSettings(jRoot);
    }

    /**
     * The module is registered under the app name read from resources.
     */
    public TeachMeBankConfig() {
        super(appName);
    }

    @Override
    public String getTitle() {
        return appTitle;
    }

    @Override
    public void start() {
        // The started flag makes repeated calls no-ops.
        if (started)
            return;
        started = true;
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }
}
