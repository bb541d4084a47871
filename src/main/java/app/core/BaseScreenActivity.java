package app.core;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import farsatech.adk.jeremyfeinstein_slidingmenu.SlidingMenu;

/**
 * Screen host with an optional theme and an optional side menu. getThemeId() of -1 keeps the
 * manifest theme; getDefaultMenuId() of 0 or below builds no menu, and slidingMenu stays null.
 */
public abstract class BaseScreenActivity extends BaseActivity {
    public SlidingMenu slidingMenu;

    public abstract int getThemeId();

    public abstract int getDefaultMenuId();

    public abstract void onSlideMenuReady();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getThemeId() != -1) {
            setTheme(getThemeId());
        }
        super.onCreate(savedInstanceState);
        if (getDefaultMenuId() <= 0) {
            return;
        }
        slidingMenu = new SlidingMenu(this, null);
        slidingMenu.setMenu(getDefaultMenuId());
        slidingMenu.attachToActivity(this);
        onSlideMenuReady();
    }

    /**
     * Name of the top back-stack entry, which the screens are added under as their tag; null
     * when the back stack is empty.
     */
    public final String currentTag() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        return count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : null;
    }
}
