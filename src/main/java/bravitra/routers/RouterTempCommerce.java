/*
 * Commerce screen whose only content fragment is CommerceFragment, returned for any key and by
 * createAdapter. CommerceFragment supplies the purchase, cart and affiliations fragments and draws
 * items as ProductView. A back press, from the device or the home button, first closes a showing
 * sliding menu, then goes to CommerceFragment.handleBack, and falls to the default handling when
 * that returns false.
 */
package bravitra.routers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.core.BaseApplication;

import app.core.BaseFragment;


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

    /**
     * Purchase screen that fills the coupon field from the text file affic.dat in the app's files
     * directory.
     */
    public static class CommerceInfoFragment extends PurchaseFragment {
        @Override
        public void setupViews() {
            super.setupViews();

            String couponCode = BaseApplication.fileStorage.readTextFromFilesDir("affic.dat");
            // A null read or a null coupon field leaves the field as the parent set it.
            if (couponCode != null && couponEdit != null) {
                couponEdit.setText(couponCode);
            }
        }
    }

    /**
     * Cart fragment with all behaviour inherited.
     */
    public static class CommerceItemFragment extends CartBaseFragment {
    }

    @Override
    public String getScreenTitle() {
        // A fixed screen name string, not a localized title.
        return "Amouzak_TempCommerceRouter";
    }

    @Override
    public String buildMessage(String friendlyName, String friendlyPhone, JSONObject details) {
        return null;
    }

    @Override
    public int getContainerId() {
        return R.id.Frm_CommerceViewer;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public BaseFragment createAdapter() {
        // A new CommerceFragment on every call.
        return new CommerceFragment();
    }

    public static class CommerceFragment extends CommerceBaseActivity {

        @Override
        public void showHome() {

        }

        @Override
        public PurchaseFragment createPurchaserFragment() {
            return new CommerceInfoFragment();
        }

        @Override
        public CartBaseFragment createCartFragment() {
            return new CommerceItemFragment();
        }

        @Override
        public PostView decorateItemView(PostView postView) {
            return postView;
        }

        @Override
        public PostView createItemView(JSONObject sampleItem) throws IOException {
            return new ProductView(getHostActivity(), sampleItem);
        }

        @Override
        public AffiliationsFragment createAffiliationsFragment() {
            return new AffiliationsFragment();
        }

        @Override
        public int getLayoutResId() {
            return R.layout.fallon_messenger_fragment_component_viewer;
        }

        // returns true when the back press was consumed here
        @Override
        public boolean handleBack() {
            // With no section chosen, the last subject becomes the current one before any check.
            if (currentSection == null)
                currentSection = lastSubject;

            // While actionExecutorFrame is not visible, the press is not consumed, so default back
            // handling runs.
            if (actionExecutorFrame.getVisibility() == View.VISIBLE) {
                BaseFragment currentFragment = getPreviewFragment();
                // A cart preview outside the cart is hidden and false is returned, so the default
                // back handling also runs; inside the cart control falls through to finishing the
                // activity.
                if (currentFragment instanceof CartBaseFragment) {
                    if (!inCart) {
                        hidePreviewFragment();
                        return false;
                    }
                } else {
                    if (!(currentFragment instanceof PurchaseFragment)) {
                        if (currentFragment instanceof AffiliationsFragment) {
                            // The affiliations fragment handles the press first; if it is not
                            // exiting, offline finishes the activity and online just hides the
                            // preview, and an exiting one is consumed with nothing more done.
                            boolean exiting = ((AffiliationsFragment) currentFragment).handleBack();
                            if (offline && !exiting) {
                                getHostActivity().finish();
                                return true;
                            }

                            if (!exiting) {
                                hidePreviewFragment();
                                return true;
                            }
                        }

                        // Any other preview that is not a purchase screen consumes the press
                        // without acting.
                        return true;
                    }

                    // A purchase preview finishes the activity only once synced; before that,
                    // false leaves the press to the default handling.
                    if (!synced)
                        return false;
                }

                getHostActivity().finish();

                return true;
            }

            return false;
        }
    }

    @Override
    public void onSynced() {

    }

    @Override
    public BaseFragment findFragmentByKey(String tag) {
        // Any key yields a new CommerceFragment.
        return new CommerceFragment();
    }

    @Override
    public String getTitleForKey(String tag) {
        return BaseApplication.getResourceString(R.string.app_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fallon_com_commerce_router_default_layout;
    }

    @Override
    public int getMenuLayoutId() {
        return -1;
    }

    @Override
    public void setupSlidingMenu() {

    }

    @Override
    public int getIconResForPosition(int position) {
        return -1;
    }

    @Override
    public void onSubjectsUpdated() {

    }

    @Override
    public void showGoingTo(String gotoCode) {

    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void onSetupComplete() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.str_commerce);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The up button shares the back logic and reports the item handled.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the menu is showing, only showContent() is called and the press ends here.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }

        BaseFragment fragment = getCurrentFragment();
        // Default handling runs when there is no fragment, it is not a CommerceFragment, or its
        // handleBack returns false; the type check guards the cast.
        if (fragment == null || !(fragment instanceof CommerceFragment) || !((CommerceFragment) fragment).handleBack())
            super.onBackPressed();
    }

    @Override
    public boolean canViewPost(JSONObject source) {
        // A post may be viewed exactly when the commerce store allows editing it.
        return BaseApplication.commerceStore.canEdit(source);
    }
}
