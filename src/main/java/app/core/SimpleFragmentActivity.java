/*
 * Fragment host built on BaseScreenActivity. onCreate finds the container and loading views from
 * ids the subclass supplies, then lets the superclass run and initialises the navigation model. A
 * back press resyncs currentFragment with the container's fragment and hides the loading view.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ir.apgol.teachmebank.R;

public abstract class SimpleFragmentActivity extends BaseScreenActivity {
    public BaseFragment currentFragment;
    public FrameLayout fragmentContainer;
    public View loadingView = null;



    @Override
    public int getDefaultMenuId() {
        return 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(getLayoutId());
        // A view of another type fails the cast and leaves the field null. The lookups come before
        // super.onCreate so the fields are set when the superclass runs.
        try {
            fragmentContainer = (FrameLayout) findViewById(getContainerId());
        } catch (Exception e) {
            fragmentContainer = null;
        }
        try {
            loadingView = findViewById(getLoadingViewId());
        } catch (Exception e) {
            loadingView = null;
        }

        try {
            RelativeLayout notificationArea = (RelativeLayout) findViewById(R.id.RelNotificationErea);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        if (getNavigationModel() != null) {
            getNavigationModel().init();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BaseFragment back_f = ((BaseFragment) getSupportFragmentManager().findFragmentById(getContainerId()));
        if (back_f != null && currentFragment != null) {
            if (!back_f.equals(currentFragment))
                currentFragment = back_f;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    public abstract ItemBase getNavigationModel();

    public abstract int getContainerId();

    public abstract int getLoadingViewId();

    public abstract int getLayoutId();

    public final BaseFragment getCurrentFragment() {
        return ((BaseFragment) getSupportFragmentManager().findFragmentById(getContainerId()));
    }

    public final void handleBackAndActionBar() {
        // Calls the inherited back handling directly and skips this class's override, so
        // currentFragment is not resynced and the loading view stays as it is.
        super.onBackPressed();
        getActionBar();
    }
}
