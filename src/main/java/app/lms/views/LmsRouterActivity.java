/*
 * Base activity for the course screens: on create it either sends the user to Launcher or picks
 * two background drawables and opens the fragment for the saved subject list. While resumed it
 * holds four broadcast receivers, registered in onResume and dropped in onPause, that react to
 * sync, subject, course and full-load events by calling the abstract hooks, reopening the fragment
 * or asking the messenger fragment to refresh. Menu icons and the subject dialog flag subjects
 * whose records have new edits, and switchSubject retries a subject change on the main handler
 * before giving up.
 */
package app.lms.views;

import android.widget.Toast;
import raldalia.activities.Launcher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.BaseFragmentActivity;
import app.core.ExamExporter;
import app.core.ItemBase;
import app.json.JsonUtils;
import app.core2.SystemUtils;

/**
 * Base router for the course screens. Subclasses supply the subject list and react to sync and
 * subject changes. The subject list and course state live in BaseApplication.lmsStore.
 */
public abstract class LmsRouterActivity extends BaseFragmentActivity {

    /**
     * Background drawables for the screens; onCreate overwrites both with a random pair taken from
     * the same two resources, one each.
     */
    public static int colorA = R.drawable.widget_button_square_border_white_background_10caff;
    public static int colorB = R.drawable.widget_button_square_border_white_background_ffc000;

    /**
     * Set by setCurrentCourse and by a successful switchSubject; the course-update receiver
     * ignores broadcasts while it is null, and the full-load receiver reopens whatever it holds.
     */
    public static String currentCourseId;  //current subject key
    /**
     * Set true only when the list form of the subject dialog is shown and cleared when that dialog
     * is dismissed, so a second showSubjectDialog call does nothing meanwhile.
     */
    public boolean subjectDialogOpen = false;
    /**
     * True only when the current course record exists and has the real_time_sync_view key;
     * recomputed in setCurrentCourse.
     */
    public static boolean realTimeSyncView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Until the app is initialised, hand off to Launcher and return right after super.onCreate
        // (which Android requires), so no fragment work runs. The extra is keyed by this class's toString() value.
        if (!BaseApplication.initialized) {
            // A subclass that has routed the intent itself has already finished.
            if (!isFinishing()) {
                Intent intent = new Intent(this, Launcher.class);
                intent.putExtra(LmsRouterActivity.class.toString(), true);
                startActivity(intent);
                finish();
            }
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        if (fragmentContainer == null) {  //Activity is not suitable
            BaseApplication.showToastMessage(BaseApplication.getResourceString(R.string.messenger_router_not_suitable));
            return;
        }

        //decide background
        final int[] availableColors = new int[]{
                R.drawable.widget_button_square_border_white_background_10caff,
                R.drawable.widget_button_square_border_white_background_ffc000,
        };
        int a, b;
        // a is 0 or 1, because Math.random() is below 1 and the array has two entries, and b is
        // the other index: a = 0 gives b = 1 and a = 1 gives b = 0, so colorA and colorB always
        // differ.
        a = (int) (Math.random() * availableColors.length);
        colorA = availableColors[a];
        b = a == 0 ? ++a : --a;
        colorB = availableColors[b];

        // With no saved subjects the loading view stays up and the empty container is hidden until
        // a subjects-update broadcast arrives; see onResume.
        String subjectsKey = BaseApplication.lmsStore.getLocalString("course_subjects");
        if (subjectsKey == null) {  // haven't any saved subject!
            setLoadingVisibility(View.VISIBLE);  // show loading because updating isn't finished.
            if (fragmentContainer != null) fragmentContainer.setVisibility(View.INVISIBLE);  //hide the empty fragment
        } else {
            // Its result is not checked; the fragment opens with the saved key either way.
            BaseApplication.lmsStore.hasCourseSubjects(subjectsKey);
            openFragment(subjectsKey);
        }
    }

    @Override
    public final String buildMessage(String text, String defaultText, JSONObject cog) {
        if (text == null) text = defaultText;
        String charKey = ItemBase.getCode(cog);
        if (charKey == null) return text;
        else text = text.replace(charKey + "__", "");
        charKey = ItemBase.getDiscussion(cog);
        if (charKey == null) return text;
        else {
            text = text.replace(charKey + "__", "");
            return text;
        }
    }

    /**
     * An unknown code still becomes currentCourseId but leaves realTimeSyncView false.
     */
    public static void setCurrentCourse(final String courseId) {
        currentCourseId = courseId;
        JSONObject course = BaseApplication.lmsStore.findItemByCode(courseId);
        realTimeSyncView = course != null && course.has("real_time_sync_view");
    }

    abstract public JSONObject getSubjects();

    /**
     * Returns at once without a list. The slider icon (menu item 1) gets an update badge when any
     * visible row's tagged item has new edits, and the subjects icon (menu item 0) gets one when
     * any record under any subject key has new edits. Icons change only if the menu exists; the
     * badge form also needs the item id to match, otherwise the plain icon is set.
     */
    public void updateMenuIcons() {
        if (listView == null) return;

        boolean someNewForMenu = false, subjectsEditNews = false;
        JSONObject subjects = getSubjects();

        listView.setAddStatesFromChildren(true);
        // x runs over the adapter positions of the rows on screen; for example first visible 5
        // with 3 children gives x = 5, 6, 7 and child indices 0, 1, 2.
        for (int x = listView.getFirstVisiblePosition(); x <= (listView.getChildCount() + listView.getFirstVisiblePosition() - 1); x++) {
            // child views are indexed from the first visible position
            RelativeLayout rLayout = (RelativeLayout) listView.getChildAt(x - listView.getFirstVisiblePosition());
            ImageView imgSign = (ImageView) rLayout.findViewById(R.id.img_update_sign);
            final String code;

            code = rLayout.getTag() == null ? null : rLayout.getTag().toString();
            JSONObject item = BaseApplication.lmsStore.findItemByCode(code);
            // A row's badge is only ever turned on here, never hidden again.
            if (item != null && BaseApplication.lmsStore.hasNewEdits(item)) {
                imgSign.setImageResource(R.drawable.icon_updated_original);
                imgSign.setVisibility(View.VISIBLE);
                someNewForMenu = true;
            }

            // Rows tagged with a subject key also mark subject news; the pass below repeats this
            // check for every subject key, visible or not.
            if (code != null && subjects != null && subjects.has(code)) {
                String[] codes = BaseApplication.lmsStore.getCodesOf(code);
                if (codes == null) continue;
                for (String c : codes) {
                    item = BaseApplication.lmsStore.readRecord(c);
                    if (BaseApplication.lmsStore.hasNewEdits(item)) {
                        subjectsEditNews = true;
                    }
                }
            }
        }

        //slidingMenu icon
        MenuItem menuItem = null;
        if (this.optionsMenu != null) menuItem = this.optionsMenu.getItem(1);
        if (someNewForMenu && menuItem != null && menuItem.getItemId() == R.id.action_menu_slider) {
            menuItem.setIcon(R.drawable.icon_menu_menu_update);
        } else if (menuItem != null) menuItem.setIcon(R.drawable.icon_menu_menu);

        //subject selection
        if (subjects == null) return;
        // Missing or empty subjects leave the subjects icon as it was.
        if (subjects.length() == 0) return;
        String[] keys = JsonUtils.getKeys(subjects);
        for (String code : keys) {
            String[] codes = BaseApplication.lmsStore.getCodesOf(code);
            if (codes == null) continue;
            for (String c : codes) {
                JSONObject item = BaseApplication.lmsStore.readRecord(c);
                if (BaseApplication.lmsStore.hasNewEdits(item)) {
                    subjectsEditNews = true;
                }
            }
        }

        if (this.optionsMenu != null) menuItem = this.optionsMenu.getItem(0);
        if (subjectsEditNews && menuItem != null && menuItem.getItemId() == R.id.action_subjects) {
            menuItem.setIcon(R.drawable.icon_menu_briefcase_update);
        } else if (menuItem != null) menuItem.setIcon(R.drawable.icon_menu_briefcase);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fallon_com_lms_router_main_menu, menu);
        // Kept so updateMenuIcons can reach items 0 and 1 by position.
        this.optionsMenu = menu;
        updateMenuIcons();
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.action_menu_slider) {
            if (slidingMenu != null) slidingMenu.toggle();
        } else if (item.getItemId() == R.id.action_subjects) {
            showSubjectDialog();
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation goes back inside an LmsBaseFragment only; other fragments get no extra
            // handling here.
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof LmsBaseFragment) {
                try {
                    ((LmsBaseFragment) fragment).navigateBack();
                } catch (IOException e) {
                    // navigateBack's IOException is rethrown unchecked. Every item still reaches
                    // super.
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public final ExamExporter getListAdapter() {
        // Returns the app-wide cryptoHelper instance, typed as ExamExporter.
        return BaseApplication.cryptoHelper;
    }

    @Override
    public final ItemBase getNavigationModel() {
        return BaseApplication.lmsStore;
    }

    @Override
    public final String formatText(String text, String defaultText, String itemCode) {
        // Reads the record for itemCode from lmsStore and lets buildMessage strip its prefixes
        // from text.
        JSONObject cog = BaseApplication.lmsStore.readRecord(itemCode);
        return buildMessage(text, defaultText, cog);
    }

    abstract public void onSyncCompleted();

    abstract public void onSubjectsChanged();

    /**
     * Each field is non-null exactly while its receiver is registered: onResume creates and
     * registers only the null ones, and onPause unregisters and clears each of them.
     */
    public BroadcastReceiver syncReceiver4, courseUpdateReceiver, subjectsUpdateReceiver, fullyLoadedReceiver;

    @Override
    public void onPause() {
        if (syncReceiver4 != null) {
            unregisterReceiver(syncReceiver4);
            syncReceiver4 = null;
        }
        if (courseUpdateReceiver != null) {
            unregisterReceiver(courseUpdateReceiver);
            courseUpdateReceiver = null;
        }
        if (subjectsUpdateReceiver != null) {
            unregisterReceiver(subjectsUpdateReceiver);
            subjectsUpdateReceiver = null;
        }
        if (fullyLoadedReceiver != null) {
            unregisterReceiver(fullyLoadedReceiver);
            fullyLoadedReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (syncReceiver4 == null) {
            syncReceiver4 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // After the subclass hook runs, the messenger fragment is asked to refresh its
                    // current view.
                    onSyncCompleted();
                    Intent i = new Intent("ir.raldaLia.messengerFragment.refresh_current_view");
                    sendBroadcast(i);
                }
            };
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here; the new object is then registered once.
            try {
                unregisterReceiver(syncReceiver4);
            } catch (Exception e) {
            }
            registerReceiver(syncReceiver4, new IntentFilter("raldalia.Lms.synced"));
        }

        if (subjectsUpdateReceiver == null) {
            subjectsUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    abortBroadcast();
                    // Hides the router's loading view before the subclass reloads its subjects.
                    findViewById(R.id.IncRouterLoading).setVisibility(View.INVISIBLE);
                    onSubjectsChanged();
                }
            };
            try {
                unregisterReceiver(subjectsUpdateReceiver);
            } catch (Exception e) {
            }
            registerReceiver(subjectsUpdateReceiver, new IntentFilter("raldalia.Lms.subjectsupdate"));
        }

        // Sent after the subjects receiver above is registered, so this activity receives it too
        // and runs onSubjectsChanged.
        if (BaseApplication.lmsStore.getCourseSubjectsKey() == null) {
            Intent intent = new Intent("raldalia.Lms.subjectsupdate");  //still may have a chance to update
            sendBroadcast(intent);
        }

        if (courseUpdateReceiver == null) {
            courseUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String CID = intent.getStringExtra("CID_UPDATE");
                    if (currentCourseId == null) return;

                    // Only an update whose CID_UPDATE extra equals the current course triggers a
                    // refresh.
                    if (CID.equals(currentCourseId)) { //it's validly changed
                        Intent i = new Intent("ir.raldaLia.messengerFragment.refresh_current_view");
                        sendBroadcast(i);
                    }
                }
            };
            try {
                unregisterReceiver(courseUpdateReceiver);
            } catch (Exception e) {
            }
            registerReceiver(courseUpdateReceiver, new IntentFilter("raldalia.Lms.courseupdate"));
        }

        if (fullyLoadedReceiver == null) {
            fullyLoadedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reopens the fragment for the current course key, which stays null until one
                    // has been set.
                    String CID = currentCourseId;
                    openFragment(CID);
                }
            };
            try {
                unregisterReceiver(fullyLoadedReceiver);
            } catch (Exception e) {
            }
            registerReceiver(fullyLoadedReceiver, new IntentFilter("raldalia.Lms.fullyloaded"));
        }

        super.onResume();
    }

    /**
     * A null subject object only shows a toast. A null key array shows a cancelable message
     * instead of a list, and that case neither sets nor clears subjectDialogOpen.
     */
    public void showSubjectDialog() {
        if (subjectDialogOpen) return;
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        JSONObject subjects = getSubjects();
        if (subjects == null) {
            BaseApplication.toastRes(R.string.lms_error_no_subjects);
            return;
        }
        String[] subjectItems = JsonUtils.getKeys(subjects);

        adb.setIcon(R.drawable.icon_briefcase);
        adb.setTitle((R.string.lms_select_subject));

        final AlertDialog shownDialog;
        if (subjectItems == null) {    //No Need to Load List in Dialog
            adb.setCancelable(true);
            adb.setMessage(R.string.lms_no_subjects_founded);
            shownDialog = adb.create();
        } else {
            // The list dialog cannot be cancelled with back or an outside tap; picking a subject
            // dismisses it.
            adb.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            View dia = inflater.inflate(R.layout.fallon_dialog_subjects, null);
            ListView lv = (ListView) dia.findViewById(R.id.ListSubjects);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.fallon_adaptor_pattern_item_one_img, R.id.TxtListViewItem, subjectItems);
            lv.setAdapter(arrayAdapter);

            adb.setView(dia);
            shownDialog = adb.create();
            // Posted rather than run now, since the list has no child rows until it has been laid
            // out.
            lv.post(new SubjectListUpdater(lv, subjects));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView TxtListViewItem = (TextView) view.findViewById(R.id.TxtListViewItem);
                    String subjectKey = null;

                    // Rows are matched to keys by their text. Every key that equals the row
                    // text is switched to, and errors for single keys are ignored.
                    String[] keys = JsonUtils.getKeys(getSubjects());
                    for (String key : keys) {
                        JSONObject subject = getSubjects();
                        try {
                            if (TxtListViewItem.getText().toString().equals(key)) {
                                subjectKey = key;
                                switchSubject(subjectKey, TxtListViewItem.getText().toString());
                                shownDialog.dismiss();
                                if (slidingMenu != null) slidingMenu.showContent();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
            // Clears the open flag on any dismissal, including the one that follows a pick.
            shownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    subjectDialogOpen = false;
                }
            });
            subjectDialogOpen = true;
        }
        shownDialog.show();
    }

    /**
     * Does nothing when there are no subjects and shows a toast when the key is not among them.
     * previousKey is read before any change is tried. On immediate success the fragment for the
     * new key opens, that key becomes currentCourseId, and a toast names the subject title.
     */
    public final void switchSubject(final String subjectKey, String subjectTitle) {
        JSONObject subjects = getSubjects();
        if (subjects == null) return;
        if (!subjects.has(subjectKey)) {
            BaseApplication.showToast(Toast.LENGTH_LONG, this, BaseApplication.getResourceString(R.string.lms_requested_subject_exists_not));
            return;
        }
        final String changedMessage = BaseApplication.getResourceString(R.string.lms_subject_changed) + " : \"" + subjectTitle + "\"";
        LmsSyncManager helper = BaseApplication.lmsStore;
        final String previousKey = helper.getCourseSubjectsKey();
        if (helper.hasCourseSubjects(subjectKey)) {
            openFragment(currentCourseId = helper.getCourseSubjectsKey());
            BaseApplication.showToast(Toast.LENGTH_LONG, this, changedMessage);
        } else {
            final String failedMessage = BaseApplication.getResourceString(R.string.str_dialog_load_failed);
            // holds one entry per attempt
            final JSONObject attempts = new JSONObject();
            // The runnable runs once right away and reposts itself every 3200 ms on failure. Each
            // run adds one entry before trying, so runs 1 to 4 try at about 0, 3.2, 6.4 and 9.6 s
            // and show counts 1 to 4, and run 5 at about 12.8 s finds four entries and gives up.
            new Runnable() {
                @Override
                public void run() {
                    if (attempts.length() >= 4) {  //give up and go back to the previous subject
                        // On giving up, a previous key is requested again; without one the user is
                        // sent back to the subject dialog.
                        if (previousKey != null) {
                            BaseApplication.lmsStore.hasCourseSubjects(previousKey);
                        } else {
                            showSubjectDialog();
                        }
                        BaseApplication.toastRes(R.string.lms_change_subject_failed);
                        return;
                    }
                    try {
                        // Keys c0, c1, c2 and c3 make length() grow by one per run.
                        attempts.put("c" + attempts.length(), true);
                    } catch (Exception e) {
                    }
                    LmsSyncManager current = BaseApplication.lmsStore;
                    if (current.hasCourseSubjects(subjectKey)) {
                        openFragment(currentCourseId = current.getCourseSubjectsKey());
                        BaseApplication.showToast(Toast.LENGTH_LONG, LmsRouterActivity.this, changedMessage);
                        return;
                    }
                    SystemUtils.mainHandler.postDelayed(this, 3200L);
                    BaseApplication.showToast(Toast.LENGTH_LONG, LmsRouterActivity.this, failedMessage + " ( " + attempts.length() + " ) ");
                }
            }.run();
        }
    }
}
