/*
 * Hosts the commerce screen. The activity supplies layout, container and title resources and
 * always creates a CommerceViewerFragment. Back presses pass from the activity's onBackPressed to
 * that fragment's handleBack, which decides whether to close a preview, finish the screen or fall
 * through to the default handling. The viewer fragment plugs in an empty cart fragment, a plain
 * affiliations fragment and a purchase fragment that pre-fills its coupon field from a stored
 * file.
 */
package telvorix.routers;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.http.FileStorage;
import app.messenger.post.PostView;

import commerce.AffiliationsFragment;
import commerce.BaseCommerceActivity;
import commerce.CartBaseFragment;
import commerce.CommerceBaseActivity;
import commerce.ProductView;
import commerce.PurchaseFragment;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public class RouterTempCommerce extends BaseCommerceActivity {

    @Override
    public final BaseFragment findFragmentByKey(final String key) {

        // The key is ignored, and every lookup builds a new CommerceViewerFragment.
        return new CommerceViewerFragment();
    }

    @Override
    public final int getLoadingViewId() {

        return R.id.IncRouterLoading;
    }

    @Override
    public final void onSynced() {
    }

    @Override
    public final void onSubjectsUpdated() {
    }

    @Override
    public final void showGoingTo(final String s) {
    }

    @Override
    public final BaseFragment createAdapter() {

        return new CommerceViewerFragment();
    }

    @Override
    public final int getContainerId() {

        return R.id.Frm_CommerceViewer;
    }

    @Override
    public final int getLayoutId() {

        return R.layout.fallon_com_commerce_router_default_layout;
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

    /**
     * Serves as this router's fragment, returned by findFragmentByKey and createAdapter,
     * even though it extends CommerceBaseActivity.
     */
    public static class CommerceViewerFragment extends CommerceBaseActivity {

        @Override
        public final CartBaseFragment createCartFragment() {

            return new CommerceEmptyFragment();
        }

        @Override
        public final AffiliationsFragment createAffiliationsFragment() {

            return new AffiliationsFragment();
        }

        @Override
        public final PurchaseFragment createPurchaserFragment() {

            return new CommerceInfoFragment();
        }

        @Override
        public final int getLayoutResId() {

            return R.layout.fallon_messenger_fragment_component_viewer;
        }

        @Override
        public final boolean handleBack() {

            // currentSection falls back to lastSubject when unset, before the visibility check.
            if (currentSection == null) {
                currentSection = lastSubject;
            }
            // The preview fragment decides what back does only while actionExecutorFrame is
            // visible.
            if (actionExecutorFrame.getVisibility() == View.VISIBLE) {
                final BaseFragment f = getPreviewFragment();
                if (f instanceof CartBaseFragment) {
                    // With inCart set, the whole activity closes; otherwise the cart preview is
                    // hidden and false is returned, so the activity also runs super.onBackPressed.
                    if (inCart) {
                        getActivity().finish();
                    } else {
                        hidePreviewFragment();
                        return false;
                    }
                } else if (f instanceof PurchaseFragment) {
                    // An unsynced purchase returns false, which lets the press reach the
                    // activity's default back handling.
                    if (synced) {
                        getActivity().finish();
                    } else {
                        return false;
                    }
                } else if (f instanceof AffiliationsFragment) {
                    // The affiliations fragment gets the press first. If it does not consume it,
                    // offline mode finishes the activity and online mode hides the preview.
                    final boolean handledByFragment = ((AffiliationsFragment)f).handleBack();
                    if (offline && !handledByFragment) {
                        getActivity().finish();
                    } else if (!handledByFragment) {
                        hidePreviewFragment();
                    }
                }
                // true covers finishing, affiliations handling and any other preview type, so the
                // activity skips super.onBackPressed.
                return true;
            }
            // Reached when the sections layout is hidden, so in that case the press goes on
            // to super.onBackPressed.
            return false;
        }

        @Override
        public final PostView createItemView(JSONObject obj) throws IOException {
            // Every item is rendered as a ProductView.
            return new ProductView(getActivity(), obj);
        }

        @Override
        public final PostView decorateItemView(PostView postView) {
            return postView;
        }

        @Override
        public final void showHome() {
        }
    }

    public static class CommerceEmptyFragment extends CartBaseFragment {
    }

    public static class CommerceInfoFragment extends PurchaseFragment {

        @Override
        public final void setupViews() {
            super.setupViews();

            // affic.dat in the app's files directory holds text copied into couponEdit; a null
            // read or a missing field leaves the field unchanged.
            String affic = FileStorage.readTextFromFilesDir("affic.dat");
            if (affic != null && couponEdit != null) couponEdit.setText(affic);
        }
    }

    @Override
    public final void onBackPressed() {
        // An open sliding menu takes the back press first: it shows the content and consumes the
        // press.
        if(slidingMenu!=null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }

        BaseFragment f = getActiveFragment();
        if(f != null && f instanceof CommerceViewerFragment) {
            CommerceViewerFragment viewerFragment = (CommerceViewerFragment)f;
            // Only a true result from handleBack consumes the press; false, or any other active
            // fragment type, goes to super.onBackPressed.
            if(viewerFragment!=null && viewerFragment.handleBack()) return;
        }

        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.str_commerce);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar's up arrow runs the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final String buildMessage(String field, String value, JSONObject meta) {
        // Returns null for any field, value and meta.
        return null;
    }

    @Override
    public final String getScreenTitle() {
        return "Amouzak_TempCommerceRouter";
    }

    @Override
    public final int getMenuLayoutId() {
        return -1;
    }

    @Override
    public final boolean canViewPost(JSONObject jsonObject) {
        // Incoming items are delegated to commerceStore, and its result is returned unchanged.
        return BaseApplication.commerceStore.canEdit(jsonObject);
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
