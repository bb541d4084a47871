/*
 * Hosts the LMS screen with a single LmsViewerFragment type. The activity supplies resource ids
 * and a title and delegates post visibility to lmsStore. Back presses first close an open sliding
 * menu, then run the LMS fragment's navigateBack and leave lesson mode when the static currentMode
 * is 2; any other case falls to the default handling. The viewer fragment renders items as
 * LmsPostView and builds its primary and secondary views through the base class's layout builders.
 */
package telvorix.routers;

import android.app.ActionBar;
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
    public final BaseFragment findFragmentByKey(final String key) {

        // The key is ignored, and each call returns a new fragment.
        return new LmsViewerFragment();
    }

    @Override
    public final int getLoadingViewId() {

        return R.id.IncRouterLoading;
    }

    @Override
    public final JSONObject getSubjects() {

        // No subjects object is supplied; callers get null.
        return null;
    }

    @Override
    public final void onSubjectsChanged() {
    }

    @Override
    public final void onSyncCompleted() {
    }

    @Override
    public final int getContainerId() {

        return R.id.Frm_LmsViewer;
    }

    @Override
    public final int getLayoutId() {

        return R.layout.fallon_com_lms_router_default_layout;
    }

    @Override
    public final String getTitleForKey(final String key) {

        return BaseApplication.getResourceString(R.string.app_title);
    }

    @Override
    public final int getIconResForPosition(final int position) {

        // Returns -1 for every position instead of a drawable resource id.
        return -1;
    }

    public static class LmsViewerFragment extends LmsBaseFragment {

        @Override
        public final View createPrimaryView(final JSONObject item, final boolean overrideFont) {

            // Delegates to the base class's layout builder with the same item and font flag.
            return buildPrimaryLayout(item,overrideFont);
        }

        @Override
        public final View createSecondaryView(final JSONObject item, final boolean overrideFont) {

            return buildSecondaryLayout(item, overrideFont);
        }

        @Override
        public final void onBindViews() {
        }

        @Override
        public final void onUnbindViews() {
        }

        @Override
        public final int getLayoutResId() {

            return R.layout.fallon_messenger_fragment_component_viewer;
        }

        @Override
        public final PostView createItemView(JSONObject obj) throws IOException {
            // Every item is rendered as an LmsPostView.
            return new LmsPostView(getActivity(), obj);
        }

        @Override
        public final PostView decorateItemView(PostView postView) {
            return postView;
        }
    }

    @Override
    public final void onBackPressed() {
        if(slidingMenu!=null && slidingMenu.isMenuShowing()) {
            // Toggling a showing menu closes it, and the press is consumed.
            slidingMenu.toggle();
            return;
        }
        // Also overwrites the currentFragment field with the current fragment.
        currentFragment = getActiveFragment();
        // instanceof is false for null, so a missing active fragment goes straight to
        // super.onBackPressed.
        if(currentFragment instanceof LmsBaseFragment) {
            // navigateBack runs on every back press for an LMS fragment, before currentMode is checked.
            // An IOException is rethrown unchecked rather than skipped.
            try {
                ((LmsBaseFragment)currentFragment).navigateBack();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // currentMode is static and shared by all LmsBaseFragment instances. Value 2 consumes the
            // press by closing the detail; any other value falls through to default back handling.
            if(LmsBaseFragment.currentMode == 2) {
                ((LmsBaseFragment) currentFragment).leaveLessonMode();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // Shows the up arrow without setting a title here, so the title comes from elsewhere.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final String getScreenTitle() {
        return "Amouzak_TempLmsRouter";
    }

    @Override
    public final int getMenuLayoutId() {
        return -1;
    }

    @Override
    public final boolean canViewPost(JSONObject jsonObject) {
        // Incoming items are delegated to lmsStore.
        return BaseApplication.lmsStore.canEdit(jsonObject);
    }

    @Override
    public final void onSetupComplete() {
    }

    @Override
    public final void setupSlidingMenu() {
    }

    @Override
    public final void onProfileUpdated() {
    }
}
