/*
 * Hosts the LMS screens on top of FirstRunLmsActivity: it supplies the layout, container,
 * loading-view and menu ids, builds the sliding side menu, and maps between menu positions, route
 * keys, icons, titles and fragments. getRouteKeyByPosition is the one position-to-key table.
 * RouteItemClickListener, getIconResForPosition and getTitleForKey all go through it, so the menu
 * string array and these places must keep the same order. Back presses and action-bar items are
 * dispatched by the type of the current fragment. The static optionsMenu2 lets static helpers
 * refresh the points title from MiniDatabase, and a broadcast receiver is kept registered between
 * onResume and onPause or its first broadcast.
 */
package solravia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import app.attach.AppUtils;
import app.attach.MiniDatabase;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.ItemBase;
import app.exam2.AboutFragment;
import app.lms.views.ExamCreatorFragment;
import app.lms.views.FirstRunLmsActivity;
import app.lms.views.LmsBaseFragment;
import app.lms.views.LmsSyncManager;
import app.obrivo.AccessCountClickListener;
import app.obrivo.DeleteAdsClickListener;
import app.obrivo.ObriVoFragment;
import app.obrivo.RewardAdListener;
import app.profile.UserProfile;

import com.adivery.sdk.Adivery;

import ir.apgol.teachmebank.R;

import app.json.JsonUtils;

import java.io.IOException;

import org.json.JSONObject;

@SuppressLint({"InflateParams"})
public class TeachMeLMSRouter extends FirstRunLmsActivity {
    // The receiver for "raldalia.Lms.synced"; null means none is registered. onResume creates one
    // only when this is null, and both onPause and the receiver itself set it back to null, so at
    // most one is registered at a time.
    public BroadcastReceiver r = null;
    // Static copy of the options menu, set in onCreateOptionsMenu. updateMenuPoints reads item 0
    // from it and does nothing until it is set. Because it is static, it refers to whichever
    // activity built its menu last.
    public static Menu optionsMenu2;

    @Override
    public final int getContainerId() {
        return R.id.Frm_LmsViewer;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.telvorix_lms_router;
    }

    @Override
    public final String getScreenTitle() {
        return "TeachMeBank_LMSRouter";
    }

    @Override
    public final int getMenuLayoutId() {
        return R.layout.fallon_view_slidingmenu;
    }

    @Override
    public final void setupSlidingMenu() {
        // listView stays non-null after the first call, so the list, adapter and click listener
        // are set up only once.
        if (listView != null) return;
        listView = findViewById(R.id.LstRoutes);
        String[] menuTitles = getResources().getStringArray(R.array.array_teach_me_router_menu);
        // Each menu title is shown in the item layout's TxtListViewItem text view. ArrayAdapter
        // reports each row's id as its position, which RouteItemClickListener turns back into a
        // menu index.
        ArrayAdapter<String> listAdapter = new ArrayAdapter(this, R.layout.fallon_adaptor_pattern_item_two_img, R.id.TxtListViewItem, menuTitles);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new RouteItemClickListener(this));
        // Posting defers updateMenuIcons to a later pass of the main loop, after this setup method
        // has returned.
        listView.post(new Runnable() {
            @Override
            public void run() {
                updateMenuIcons();
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Adivery SDK is configured and a RewardAdListener bound to this activity is
        // registered before the first fragment is shown.
        Adivery.configure(getApplication(), "YOUR_ADIVERY_APP_ID");
        Adivery.addListener(new RewardAdListener(this));
        getActionBar().setTitle(R.string.str_tools_list);
        // CourseHomeFragment is the screen shown on start.
        showFragment(new CourseHomeFragment());
    }

    @Override
    public final void onSetupComplete() {

    }

    @Override
    public final void onSyncCompleted() {updateMenuIcons();}

    @Override
    public final void onProfileUpdated() {}

    @Override
    public final int getLoadingViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public final JSONObject getSubjects() {
        // Builds a JSON object that maps each subject name to the image name at the same index.
        // The image array must be at least as long as the name array, or the loop throws
        // ArrayIndexOutOfBoundsException. Each JsonUtils.put result replaces node.
        JSONObject node = new JSONObject();
        String[] subjectNames = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_course_subject_names);
        String[] subjectImages = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_subject_images);
        for(int i = 0; i <= (subjectNames.length - 1); i++)
            node = JsonUtils.put(node, subjectNames[i], subjectImages[i]);
        return node;
    }

    @Override
    public final void onSubjectsChanged() {}

    @Override
    public final void onBackPressed() {
        // If sliding menu is visible, close it before processing further
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
            return;
        }
        // Handle coordination between fragments
        currentFragment = getCurrentFragment();
        // With no current fragment, the press only asks to confirm exit.
        if (currentFragment == null) confirmExit();
        else if (currentFragment instanceof AboutFragment) {
            // On the About screen, the same press both calls confirmExit and opens "GradesList".
            confirmExit();
            openFragment("GradesList");
        }
        else if (currentFragment instanceof LmsBaseFragment) {
            LmsBaseFragment fragment = (LmsBaseFragment) currentFragment;
            try {
                // A false result from navigateBack ends the press there; only a true result goes
                // on to the mode check. An IOException is rethrown unchecked, so it crashes here,
                // while the home button in onMenuItemSelected ignores it.
                if (!fragment.navigateBack()) return;
                // check current mode
                switch (LmsBaseFragment.currentMode) {
                    // Modes 0 and 4 ask to confirm exit; mode 1 leaves course mode and mode 2
                    // leaves lesson mode; any other mode falls back to the default back handling.
                    case 0:
                    case 4:
                        confirmExit();
                        return;
                    case 1:
                        fragment.leaveCourseMode();
                        break;
                    case 2:
                        fragment.leaveLessonMode();
                        break;
                    default:
                        super.onBackPressed();
                }
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        else if (currentFragment instanceof ExamCreatorFragment) {
            ExamCreatorFragment quizFragment = (ExamCreatorFragment) currentFragment;
            // let exam creator handle back click himself
            if (!quizFragment.handleBackPressed()) {
                return;
            }
            // return to the grades list
            openFragment("GradesList");
        }
        else if (currentFragment instanceof ObriVoFragment) {
            // ObriVoFragment, which the "SearchData" route shows, is handled like the About
            // screen: confirm exit, then "GradesList".
            confirmExit();
            openFragment("GradesList");
        }
        else super.onBackPressed();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored both in the inherited optionsMenu and in the static optionsMenu2.
        // Returning true lets Android show it.
        getMenuInflater().inflate(R.menu.tmb_custom_lms_menu, menu);
        optionsMenu = menu;
        optionsMenu2 = menu;
        return true;
    }

    @Override
    public final void onPause() {
        // unregisterReceiver throws when r is not registered, for example after the receiver has
        // already removed itself. Every exception is swallowed here, and super.onPause still runs.
        try {
            unregisterReceiver(r);
            r = null;
        }
        catch (Exception ignored) {}
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (r == null) {
            // The receiver aborts the broadcast if it is ordered, then unregisters itself and
            // clears r. It does nothing else with the intent, so it reacts to at most one
            // broadcast per registration until the next onResume registers a fresh one.
            r = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    TeachMeLMSRouter activity = TeachMeLMSRouter.this;
                    if (isOrderedBroadcast()) abortBroadcast();
                    activity.unregisterReceiver (activity.r);
                    activity.r = null;
                }
            };
            registerReceiver(r, new IntentFilter("raldalia.Lms.synced"));
        }
        super.onResume();
    }

    @Override
    public final boolean canViewPost(JSONObject resource) {
        // A resource that is not a class post is visible at once if lmsStore.canEdit allows it.
        // Otherwise it is replaced by the item found under its discussion code, and a missing item
        // gives false. Class posts go straight to the subject check.
        if (!LmsSyncManager.isClassPost(resource)) {
            LmsSyncManager lmsStore = BaseApplication.lmsStore;
            if (lmsStore.canEdit(resource)) return true;
            // otherwise look up the related item
            String discuss = ItemBase.getDiscussion(resource);
            resource = lmsStore.findItemByCode(discuss);
            if (resource == null) return false;
        }
        // Access is then decided by commerceStore.canEdit on the record whose name is built from
        // the resource's subject index, so visibility depends on the record stored for that
        // subject.
        int subjectIndex = CourseHomeFragment.findSubjectIndex(resource);
        String prefName = AppUtils.concatIntString("tmb_g", subjectIndex, "_download_words");
        JSONObject storedItem = BaseApplication.commerceStore.readRecord(prefName);
        return BaseApplication.commerceStore.canEdit(storedItem);
    }

    @Override
    public final int getIconResForPosition(int position) {
        // Each position goes through getRouteKeyByPosition, which maps any value outside 1..11 to
        // "GradesList"; for example, position 12 or -1 gets icon_stack. The keys are distinct, so
        // exactly one check matches.
        int res = -1;
        if (getRouteKeyByPosition(position).equals("GradesList")) res = R.drawable.icon_stack;
        if (getRouteKeyByPosition(position).equals("SearchData")) res = R.drawable.icon_search;
        if (getRouteKeyByPosition(position).equals("MyOnlineExams")) res = R.drawable.icon_compose;
        if (getRouteKeyByPosition(position).equals("SidaPointPusher")) res = R.drawable.icon_logo_sida;
        if (getRouteKeyByPosition(position).equals("Messenger")) res = R.drawable.icon_chats;
        if (getRouteKeyByPosition(position).equals("Affiliate")) res = R.drawable.icon_affiliations;
        if (getRouteKeyByPosition(position).equals("Products")) res = R.drawable.icon_briefcase;
        if (getRouteKeyByPosition(position).equals("WebVersion")) res = R.drawable.icon_laptop;
        if (getRouteKeyByPosition(position).equals("Sources")) res = R.drawable.icon_flag;
        if (getRouteKeyByPosition(position).equals("About_us")) res = R.drawable.icon_dev;
        if (getRouteKeyByPosition(position).equals("Settings")) res = R.drawable.icon_settings;
        if (getRouteKeyByPosition(position).equals("Exit")) res = R.drawable.icon_power;
        return res;
    }

    @Override
    public final void updateMenuIcons() {
        // Nothing happens before the menu list exists. After that, swiping of the sliding menu is
        // re-enabled and the points title is refreshed.
        if (listView == null) return;
        if (slidingMenu != null) slidingMenu.setSlidingEnabled(true);

        // refresh the points counter in the options menu
        updateMenuPoints();
    }

    @Override
    public final BaseFragment findFragmentByKey(String key) {
        // A null key gives null. "SearchData", "MyOnlineExams" and "About_us" get their own
        // fragment types, and any other key, known or not, gets a CourseHomeFragment. Each call
        // returns a new instance.
        if (key == null) return null;
        if (key.equals("SearchData")) return new ObriVoFragment();
        if (key.equals("MyOnlineExams")) return new CourseHomeFragment.MyExamsFragment();
        if (key.equals("About_us")) return new AboutFragment();
        return new CourseHomeFragment();
    }

    // Static table from menu position to route key. Position 0 and any value outside 1..11,
    // negatives included, give "GradesList"; for example, 5 gives "Products" and 12 gives
    // "GradesList".
    public static String getRouteKeyByPosition(int item) {
        String routeKey = "GradesList";
        if (item == 1) routeKey = "SearchData";
        if (item == 2) routeKey = "MyOnlineExams";
        if (item == 3) routeKey = "SidaPointPusher";
        if (item == 4) routeKey = "Messenger";
        if (item == 5) routeKey = "Products";
        if (item == 6) routeKey = "Affiliate";
        if (item == 7) routeKey = "WebVersion";
        if (item == 8) routeKey = "Sources";
        if (item == 9) routeKey = "About_us";
        if (item == 10) routeKey = "Settings";
        if (item == 11) routeKey = "Exit";
        return routeKey;
    }

    @Override
    public final String getTitleForKey(String key) {
        // key must be non-null, or key.equals throws NullPointerException. An unknown key leaves
        // item at 0 and so gets the "GradesList" title.
        int res = -1;
        // try to read item position by key
        int item = 0; // default 0
        // This is the reverse of getRouteKeyByPosition; the title checks below go back through it.
        // For example, "Products" becomes item 5, which maps back to "Products" and then to
        // str_other_products.
        if (key.equals("GradesList")) item = 0;
        else if (key.equals("SearchData")) item = 1;
        else if (key.equals("MyOnlineExams")) item = 2;
        else if (key.equals("SidaPointPusher")) item = 3;
        else if (key.equals("Messenger")) item = 4;
        else if (key.equals("Products")) item = 5;
        else if (key.equals("Affiliate")) item = 6;
        else if (key.equals("WebVersion")) item = 7;
        else if (key.equals("Sources")) item = 8;
        else if (key.equals("About_us")) item = 9;
        else if (key.equals("Settings")) item = 10;
        else if (key.equals("Exit")) item = 11;
        // now find title resource by item index
        if (getRouteKeyByPosition(item).equals("GradesList")) res = R.string.str_tools_list;
        if (getRouteKeyByPosition(item).equals("SearchData")) res = R.string.str_search_data;
        if (getRouteKeyByPosition(item).equals("MyOnlineExams")) res = R.string.str_quiz_creator;
        if (getRouteKeyByPosition(item).equals("SidaPointPusher")) res = R.string.str_side_point_pusher;
        if (getRouteKeyByPosition(item).equals("Messenger")) res = R.string.str_messenger;
        if (getRouteKeyByPosition(item).equals("Affiliate")) res = R.string.str_affiliation;
        if (getRouteKeyByPosition(item).equals("Products")) res = R.string.str_other_products;
        if (getRouteKeyByPosition(item).equals("WebVersion")) res = R.string.str_web_version;
        if (getRouteKeyByPosition(item).equals("Sources")) res = R.string.str_sources;
        if (getRouteKeyByPosition(item).equals("About_us")) res = R.string.str_about_app;
        if (getRouteKeyByPosition(item).equals("Settings")) res = R.string.str_settings;
        if (getRouteKeyByPosition(item).equals("Exit")) res = R.string.str_exit;

        // The chosen string resource is resolved through BaseApplication.getResourceString.
        if (res != -1) return BaseApplication.getResourceString(res);
        return BaseApplication.getResourceString(R.string.app_title);
    }

    public static void decreaseAccessCount() {
        // Takes the MiniDatabase counter minus one and floors it at zero, so 3.0 gives 2.0 and 0.5
        // gives 0.0. That value goes to UserProfile.addRewards, and then the points title is
        // refreshed, which happens only if optionsMenu2 is set.
        float count = MiniDatabase.getCounter() - 1.0F;
        UserProfile.addRewards(count < 0.0F ? 0.0F : count);
        updateMenuPoints();
    }

    public static void updateMenuPoints() {
        MenuItem point = null;
        if (optionsMenu2 != null) {
            point = optionsMenu2.getItem(0);
        }
        // This does nothing until an options menu has been stored in optionsMenu2.
        if (point == null) return;
        float counter = MiniDatabase.getCounter();
        // A counter of 6 or more is shown as its integer part, so 7.9 shows "7". From 1 up to 6, a
        // num_ string resource is chosen by floor, so 4.5 uses num_4. Anything below 1, negatives
        // included, uses num_0.
        if (counter >= 6) point.setTitle("" + (int) counter);
        else if (counter >= 5) point.setTitle(R.string.num_5);
        else if (counter >= 4) point.setTitle(R.string.num_4);
        else if (counter >= 3) point.setTitle(R.string.num_3);
        else if (counter >= 2) point.setTitle(R.string.num_2);
        else if (counter >= 1) point.setTitle(R.string.num_1);
        else point.setTitle(R.string.num_0);
    }

    public static void showAccessDialog(Context ctx) {
        // The counter is cast to int, which truncates toward zero, so 2.7 shows 2. The same count
        // is passed to AccessCountClickListener. The method is static and takes a Context, so it
        // needs no activity instance.
        final int count = (int) MiniDatabase.getCounter();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setIcon(R.drawable.icon_purchase);
        builder.setTitle(R.string.str_count_access);
        String message = "\n" + BaseApplication.getInstance().getString(R.string.str_your_file_access_count) + " " + count;
        builder.setMessage(message);
        builder.setPositiveButton(R.string.str_show_ads_to_gain_access, new AccessCountClickListener(count, ctx));
        builder.setNeutralButton(R.string.str_buy_unlimited_accesss, new DeleteAdsClickListener(ctx));
        builder.create().show();
    }

    @Override
    public final void showSubjectDialog() {
        String[] subjectNames = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_course_subject_names);
        String[] subjectTitles = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_subject_titles);
        // The names are preference keys and the titles are the dialog labels. checkedItems is
        // sized by the titles but filled by looping over the names, so the names must not
        // outnumber the titles. A subject with no saved preference starts checked.
        boolean[] checkedItems = new boolean[subjectTitles.length];
        boolean visible;
        int i = 0;
        for (String subjectName : subjectNames) {
            visible = BaseApplication.prefs.getBoolean(subjectName + "_visible", true);
            checkedItems[i] = visible;
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_briefcase);
        builder.setTitle(R.string.lms_select_subject);
        // Each tick is saved at once under the same "<name>_visible" key read above, so the dialog
        // and the stored preferences stay in step.
        builder.setMultiChoiceItems(subjectTitles, checkedItems, new SubjectVisibilityListener(subjectNames));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // When the dialog closes, the fragment is reloaded only in mode 0, so the new
                // subject visibility shows there; other modes are not reloaded.
                if (LmsBaseFragment.currentMode == 0) {
                    reloadFragment();
                }

            }
        });
        builder.create().show();
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each item handled here returns false. The slider item toggles the sliding menu, the
        // points item opens the access dialog, and home lets an LMS fragment step back, ignoring
        // both navigateBack's result and IOException. Every other item goes to super.
        if (item.getItemId() == R.id.action_menu_slider) {
            if (slidingMenu != null) slidingMenu.toggle();
            return false;
        }
        if (item.getItemId() == R.id.action_points) {
            showAccessDialog(this);
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof LmsBaseFragment) {
                LmsBaseFragment lmsFragment = (LmsBaseFragment) fragment;
                try {
                    lmsFragment.navigateBack();
                }
                catch (IOException ignored) {}
            }
            return false;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
