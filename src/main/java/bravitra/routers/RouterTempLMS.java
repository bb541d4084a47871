/*
 * LMS screen whose only content fragment is LmsFragment, returned for any key. LmsFragment draws
 * items as LmsPostView and builds primary and secondary views with the parent's layout builders. A
 * back press first closes a showing sliding menu, then runs the fragment's navigateBack, and
 * reaches the default handling unless the fragment is in mode 2.
 */
package bravitra.routers;

import android.os.Bundle;
import android.view.View;

import app.core.BaseApplication;

import app.core.BaseFragment;


import app.lms.views.LmsBaseFragment;

import app.lms.views.LmsPostView;

import app.lms.views.LmsRouterActivity;

import app.messenger.post.PostView;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public class RouterTempLMS extends LmsRouterActivity {
    @Override
    public void onBackPressed() {
        // When the menu is showing, only toggle() is called and the press ends here.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
            return;
        }

        // Stored in the inherited currentFragment field, shared with the parent class, before the
        // type check.
        currentFragment = getCurrentFragment();
        if (currentFragment instanceof LmsBaseFragment) {
            try {
                ((LmsBaseFragment) currentFragment).navigateBack();
            } catch (IOException e) {
                // An IOException from navigateBack is rethrown unchecked, so the press ends there
                // with no default handling.
                throw new RuntimeException(e);
            }

            // currentMode is read only after navigateBack has run; only the value 2 keeps the
            // press in the fragment.
            if (LmsBaseFragment.currentMode == 2) {
                ((LmsBaseFragment) currentFragment).leaveLessonMode();
                return;
            }
        }

        // Reached for non-LMS fragments and for every mode other than 2, with navigateBack already
        // run for LMS fragments.
        super.onBackPressed();
    }

    public static class LmsFragment extends LmsBaseFragment {
        @Override
        public PostView createItemView(JSONObject item) throws IOException {
            return new LmsPostView(getHostActivity(), item);
        }

        @Override
        public void onBindViews() {

        }

        @Override
        public void onUnbindViews() {

        }

        @Override
        public PostView decorateItemView(PostView postView) {
            return postView;
        }

        @Override
        public View createPrimaryView(JSONObject json, boolean lockableContent) {
            // Both views come straight from the parent builders, with lockableContent passed
            // through.
            return buildPrimaryLayout(json, lockableContent);
        }

        @Override
        public View createSecondaryView(JSONObject json, boolean lockableContent) {
            return buildSecondaryLayout(json, lockableContent);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.fallon_messenger_fragment_component_viewer;
        }
    }

    @Override
    public JSONObject getSubjects() {
        // No subjects are supplied; callers receive null.
        return null;
    }

    @Override
    public void onSubjectsChanged() {

    }

    @Override
    public void onSyncCompleted() {

    }

    @Override
    public String getScreenTitle() {
        return "Amouzak_TempLmsRouter";
    }

    @Override
    public int getContainerId() {
        return R.id.Frm_LmsViewer;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public BaseFragment findFragmentByKey(String key) {
        // Any key yields a new LmsFragment.
        return new LmsFragment();
    }

    @Override
    public String getTitleForKey(String key) {
        return BaseApplication.getResourceString(R.string.app_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fallon_com_lms_router_default_layout;
    }

    @Override
    public int getMenuLayoutId() {
        return -1;
    }

    @Override
    public void setupSlidingMenu() {

    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void onSetupComplete() {

    }

    @Override
    public int getIconResForPosition(int position) {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the up arrow is turned on here; no title is set.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean canViewPost(JSONObject source) {
        // A post may be viewed exactly when the LMS store allows editing it.
        return BaseApplication.lmsStore.canEdit(source);
    }
}
