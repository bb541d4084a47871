/*
 * Adds an optional side menu and profile broadcast handling to an activity. onCreate builds and
 * attaches the menu only when getMenuLayoutId() is positive, wires the profile picture to open the
 * profile screen, then calls setupSlidingMenu(). Each resume with a menu registers fresh profile
 * and image-sync receivers and may send pid "1" broadcasts for an immediate refresh. onPause and
 * onDestroy unregister the receivers and clear the fields, which lets the next resume register
 * again. BaseApplication.appContext follows the created or resumed activity and moves to the
 * application context on destroy.
 */
package app.core;

import raldalia.activities.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;

import farsatech.adk.jeremyfeinstein_slidingmenu.SlidingMenu;

import app.profile.UserProfile;

import ir.apgol.teachmebank.R;


public abstract class SlidingMenuActivity extends BaseActivity {
    /**
     * Stays -1 until onCreate. Zero or less means the activity has no side menu and slidingMenu
     * stays null.
     */
    public int menuLayoutId = -1;
    public SlidingMenu slidingMenu;
    public Menu optionsMenu;

    public ProfileUpdateReceiver profileReceiver;
    public ImageSyncReceiver syncReceiver;

    public abstract void onSetupComplete();

    public abstract void onProfileUpdated();

    public abstract String getScreenTitle();

    public abstract int getMenuLayoutId();

    public abstract void setupSlidingMenu();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseApplication.appContext = this;
        slidingMenu = null;
        menuLayoutId = getMenuLayoutId();
        if (menuLayoutId <= 0) {
            return;
        }
        slidingMenu = new SlidingMenu(this, null);
        slidingMenu.setFadeDegree(0.85f);
        slidingMenu.setMode(1);
        slidingMenu.setMenu(menuLayoutId);
        slidingMenu.setBehindWidthRes(R.dimen.sliding_menu_width);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.attachToActivity(this);

        // The menu layout must contain ImgUserProfile, or setting the listener throws
        // NullPointerException.
        final View userProfileImage = slidingMenu.findViewById(R.id.ImgUserProfile);
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaseApplication.profileClass, when set, replaces the default Profile screen.
                Class<?> targetActivity = BaseApplication.profileClass != null ? BaseApplication.profileClass : Profile.class;
                startActivity(new Intent(SlidingMenuActivity.this, targetActivity));
                // The menu closes 500 ms after the profile screen starts, so it is shut when the
                // user comes back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slidingMenu.showContent();
                    }
                }, 500);
            }
        });

        // Runs only when a menu was attached, after it is fully configured.
        setupSlidingMenu();
    }



    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onResume() {
        // ensure the application state is initialized
        if (!BaseApplication.initialized) {
            BaseApplication app = BaseApplication.getInstance();
            // Checked again after getInstance(), so ensureInitialized() runs only if fetching the
            // instance did not already initialise the state.
            if (!BaseApplication.initialized) {
                app.ensureInitialized();
            }
        }

        BaseApplication.appContext = this;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (slidingMenu != null) {
            // Both fields are null only after creation or onPause, so receivers are registered
            // once per resumed period.
            if (profileReceiver == null && syncReceiver == null) {
                profileReceiver = new ProfileUpdateReceiver(this);
                syncReceiver = new ImageSyncReceiver(this);
                registerReceiver(profileReceiver, new IntentFilter("ir.fallon.profileupdate"));
                // BaseApplication.userProfile must be set whenever a side menu exists.
                UserProfile profile = BaseApplication.userProfile;
                String usercode = profile.userCode;
                // Stored JSON for this user triggers an immediate broadcast with pid "1", which
                // the receiver just registered treats as a match for any user.
                if (BaseApplication.fileStorage.readUserJson(usercode) != null) {
                    Intent updateIntent = new Intent("ir.fallon.profileupdate");
                    updateIntent.putExtra("pid", "1");
                    sendBroadcast(updateIntent);
                }

                // The picture follows the same pattern: a known picture URI triggers an immediate
                // image-sync broadcast.
                registerReceiver(syncReceiver, new IntentFilter("ir.fallon.profileupdate.image.sync"));
                String imageUri = profile.getPictureUri();
                if (imageUri != null) {
                    Intent syncIntent = new Intent("ir.fallon.profileupdate.image.sync");
                    syncIntent.putExtra("pid", "1");
                    sendBroadcast(syncIntent);
                }
            }
        }
        super.onResume();
    }

    @Override
    public final boolean onMenuOpened(int type, Menu menu) {
        if (slidingMenu != null) {
            slidingMenu.toggle();
        }
        if (type == -1 && menu == null) {
            return true;
        }
        return super.onMenuOpened(type, menu);
    }


    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public final void onDestroy() {
        // The static context moves to the application context so it no longer points at this
        // activity once it is destroyed.
        Context appContext = getApplicationContext();
        if (appContext != null) {
            BaseApplication.appContext = appContext;
        } else {
            appContext = BaseApplication.appContext;
        }
        if (syncReceiver != null) {
            // Unregistering throws if the receiver is not registered. The exception is swallowed,
            // and the field then stays set.
            try {
                unregisterReceiver(syncReceiver);
                syncReceiver = null;
            } catch (Exception e) {}
        }
        if (profileReceiver != null) {
            try {
                unregisterReceiver(profileReceiver);
                profileReceiver = null;
            } catch (Exception e) {}
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Receivers are released on every pause and the fields nulled, so the next onResume
        // registers new ones.
        if (syncReceiver != null) {
            try {
                unregisterReceiver(syncReceiver);
                syncReceiver = null;
            } catch (Exception e) {}
        }
        if (profileReceiver != null) {
            try {
                unregisterReceiver(profileReceiver);
                profileReceiver = null;
            } catch (Exception e) {}
        }
        super.onPause();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
