/*
 * Settings screen that builds three tappable lists from string arrays and shows the user's profile
 * summary at the top. Settings and information rows open fragments through a delayed
 * ShowSettingsFragment post, showing the loading layout and hiding the fragment viewer first;
 * guide rows open web pages through GuideClickListener. Each row's tag holds its index as text,
 * which both click handlers parse to pick the target. Back and the action-bar up button first hide
 * a visible fragment viewer and only then finish the activity. Profile views are rebound and
 * refreshed in every onResume.
 */
package raldalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core2.SystemUtils;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.SlidingMenuActivity;

import app.question.DataSettingsFragment;
import app.question.FinancialsInfoFragment;
import app.question.GeneralSettingsFragment;
import app.question.IdentityInfoFragment;
import app.question.PrivacySettingsFragment;

import app.ui.handlers.ShowSettingsFragment;

import ir.apgol.teachmebank.R;

import app.json.JsonUtils;

import org.json.JSONObject;

import app.profile.UserProfile;

import app.http.FormatUtils;

public class Settings extends SlidingMenuActivity {

    /**
     * Container for opened settings fragments; whether it is visible decides what back does.
     */
    public FrameLayout fragmentViewer;
    public LinearLayout loadingLayout;

    public LinearLayout settingsListHolder;
    public LinearLayout informationListHolder;
    public LinearLayout guidesListHolder;
    public ImageView appSettingsSplitter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.fallon_activity_settings);

        TextView txtReleaseCode = (TextView) findViewById(R.id.TxtFallonReleaseSign);
        txtReleaseCode.setOnClickListener(new CopyrightClickListener());

        fragmentViewer = (FrameLayout) findViewById(R.id.Frm_FragmentViewer);
        loadingLayout = (LinearLayout) findViewById(R.id.lin_loading);
        appSettingsSplitter = (ImageView) findViewById(R.id.ImgAppSettingsSplitter);
        ImageView settingsSplitter = (ImageView) findViewById(R.id.ImgFallonSettingsSplitter);
        ImageView informationSplitter = (ImageView) findViewById(R.id.ImgFallonInformationSplitter);
        ImageView guideSplitter = (ImageView) findViewById(R.id.ImgGuideSplitter);
        appSettingsSign = (TextView) findViewById(R.id.TxtAppSettingsSign);
        TextView settingsSign = (TextView) findViewById(R.id.TxtFallonSettingsSign);
        TextView informationSign = (TextView) findViewById(R.id.TxtFallonInformationSign);
        TextView guideSign = (TextView) findViewById(R.id.TxtGuideSign);

        final LinearLayout appSettingsHolder = (LinearLayout) findViewById(R.id.Lin_AppSettingsListHolder);

        // The app settings section is hidden.
        appSettingsSplitter.setVisibility(View.GONE);
        appSettingsSign.setVisibility(View.GONE);

        settingsListHolder = (LinearLayout) findViewById(R.id.Lin_SettingsListHolder);

        // Entries become rows in array order, which must match the switch below, where indexes 0,
        // 1 and 2 map to general, privacy and data settings.
        String settingsList[] = BaseApplication.getAppResources().getStringArray(R.array.array_fallon_settings_list);

        ArrayAdapter<String> settingsListAdapter = new ArrayAdapter<String>(this,
                R.layout.fallon_adaptor_pattern_item_self_styled, R.id.TxtListViewItem,
                settingsList);

        // add a row for each list item
        for (int i = 0; i <= settingsListAdapter.getCount() - 1; i++) {
            // getView with no convertView or parent inflates a fresh row per item; rows go into a
            // plain LinearLayout, so every item is created up front and an empty array adds none.
            View listViewRowItem = settingsListAdapter.getView(i, null, null);
            // The index is stored as a string tag and parsed back in the listener, so one listener
            // shape serves every row.
            listViewRowItem.setTag("" + i);
            listViewRowItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int listItemIndex = FormatUtils.parseInt(v.getTag().toString());
                    String tag = "";
                    BaseFragment fragment = null;

                    switch (listItemIndex) {
                        case 0:
                            fragment = new GeneralSettingsFragment();
                            tag = "general-settings";
                            break;
                        case 1:
                            fragment = new PrivacySettingsFragment();
                            tag = "privacy-settings";
                            break;
                        case 2:
                            fragment = new DataSettingsFragment();
                            tag = "data-storage-settings";
                            break;
                        // Indexes beyond 2, such as extra array entries, leave fragment null and
                        // the tap does nothing.
                        default:
                            break;
                    }

                    if (fragment != null) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        fragmentViewer.setVisibility(View.INVISIBLE);
                        // The fragment is handed to ShowSettingsFragment 350 ms later on the main
                        // handler, after the loading layout has been made visible.
                        SystemUtils.mainHandler.postDelayed(new ShowSettingsFragment(Settings.this, fragment, tag), 350);
                    }
                }
            });
            settingsListHolder.addView(listViewRowItem);
        }

        informationListHolder = (LinearLayout) findViewById(R.id.Lin_InformationListHolder);

        String informationList[] = BaseApplication.getAppResources().getStringArray(R.array.array_fallon_information_list);

        ArrayAdapter<String> informationListAdapter = new ArrayAdapter<String>(this,
                R.layout.fallon_adaptor_pattern_item_self_styled, R.id.TxtListViewItem, informationList);

        // add a row for each list item
        for (int i = 0; i <= informationListAdapter.getCount() - 1; i++) {
            // Same row building as above; here index 0 opens identity and 1 financial information,
            // and later entries do nothing.
            View listViewRowItem = informationListAdapter.getView(i, null, null);
            listViewRowItem.setTag("" + i);
            listViewRowItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int listItemIndex = FormatUtils.parseInt(v.getTag().toString());
                    String tag = "";
                    BaseFragment fragment = null;

                    switch (listItemIndex) {
                        case 0:
                            fragment = new IdentityInfoFragment();
                            tag = "identity-information";
                            break;
                        case 1:
                            fragment = new FinancialsInfoFragment();
                            tag = "financial-information";
                            break;
                        default:
                            break;
                    }

                    if (fragment != null) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        fragmentViewer.setVisibility(View.INVISIBLE);
                        SystemUtils.mainHandler.postDelayed(new ShowSettingsFragment(Settings.this, fragment, tag), 350);
                    }
                }
            });
            informationListHolder.addView(listViewRowItem);
        }

        guidesListHolder = (LinearLayout) findViewById(R.id.Lin_GuiclinesListHolder);
        String guideList[] = BaseApplication.getAppResources().getStringArray(R.array.array_fallon_guides_list);
        ArrayAdapter<String> guideListAdapter = new ArrayAdapter<String>(this,
                R.layout.fallon_adaptor_pattern_item_self_styled, R.id.TxtListViewItem, guideList);

        // add a row for each list item
        for (int i = 0; i <= guideListAdapter.getCount() - 1; i++) {
            View listViewRowItem = guideListAdapter.getView(i, null, null);
            listViewRowItem.setTag("" + i);
            // With more than two guide entries, the extra rows all open the same page as the
            // second, since GuideClickListener only singles out tag "0".
            listViewRowItem.setOnClickListener(new GuideClickListener());
            guidesListHolder.addView(listViewRowItem);
        }
    }

    @Override
    public final void setupSlidingMenu() { }

    @Override
    public final int getMenuLayoutId() { return -1; }

    @Override
    public String getScreenTitle() { return "Settings"; }

    @Override
    public final void onBackPressed() {
        // A visible fragment viewer is hidden instead of leaving, so back first closes an open
        // settings page.
        if (fragmentViewer.getVisibility() == View.VISIBLE) {
            fragmentViewer.setVisibility(View.INVISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public final void onResume() {
        // Views are looked up again on every resume, and name, picture and phone line are
        // refreshed from BaseApplication.userProfile, so its changes appear on return, for example
        // from the profile screen opened by profileClickListener.
        profileImage = (ImageView) findViewById(R.id.ImgUserProfile);
        profileImage.setOnClickListener(profileClickListener);

        userNameText = (TextView) findViewById(R.id.TxtUserName);
        userNameText.setOnClickListener(profileClickListener);
        UserProfile currentUser = BaseApplication.userProfile;
        userNameText.setText(currentUser.getGuestName());
        line1Text = (TextView) findViewById(R.id.TxtLine1);
        line2Text = (TextView) findViewById(R.id.TxtLine2);
        ProgressBar progress = (ProgressBar) findViewById(R.id.PrgProfileImageDownload);
        currentUser.refreshPicture(profileImage, progress);
        UserProfile.showWriter(currentUser.getUserByCode(currentUser.getCode()), userNameText);

        JSONObject data = currentUser.userIntel;
        // The first line shows the "phone" value from userIntel and the second its label.
        line1Text.setText(JsonUtils.getString("phone", data));
        line2Text.setText(R.string.str_phone_number);
        super.onResume();
    }

    /**
     * Shared by the profile picture and the name; both open BaseApplication.profileClass.
     */
    public final View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.this, BaseApplication.profileClass);
            startActivity(intent);
        }
    };

    // Header for settings
    public TextView appSettingsSign;

    public ImageView profileImage;
    public TextView userNameText;
    public TextView line1Text;
    public TextView line2Text;

    @Override
    public final void onProfileUpdated() { }

    @Override
    public final void onSetupComplete()
    {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button, enabled in onCreate, behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
