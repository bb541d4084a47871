/*
 * Fragment activity whose list adapter and navigation model come from static fields that callers
 * set before it starts, falling back to app-wide components when they are unset. Most other hooks
 * return null, 0 or -1, or do nothing, so the screen leans on the base activity with its own
 * layout and container. The static fields outlive each instance, so a value left set by one launch
 * is reused by the next.
 */
package app.ui.handlers;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.BaseFragmentActivity;
import app.core.ExamExporter;
import app.core.ItemBase;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public class FragmentViewerRouter extends BaseFragmentActivity
{
    /**
     * Static selectors read by the two getters: a cached object wins, then a saved name, then a
     * default.
     */
    public static ItemBase cachedPageHandler;
    public static ExamExporter cachedRouter;
    public static String savedClassName;
    public static String savedTargetName;

    @Override
    public final BaseFragment findFragmentByKey(String key) {
        return null;
    }

    /**
     * Chooses the adapter in order: cachedRouter, else the app component whose runtime class name
     * equals savedClassName, else fileReader; a saved name matching none of the four components
     * yields null.
     */
    @Override
    public final ExamExporter getListAdapter() {
        ExamExporter router = null;
        if(cachedRouter != null)
        {
            router = cachedRouter;
        }
        else if(savedClassName != null)
        {
            final String savedClassName = FragmentViewerRouter.savedClassName;
            if(savedClassName.equals(BaseApplication.networkClient.getClass().getName()))
            {
                router = BaseApplication.networkClient;
            }
            else if(savedClassName.equals(BaseApplication.cryptoHelper.getClass().getName()))
            {
                router = BaseApplication.cryptoHelper;
            }
            else if(savedClassName.equals(BaseApplication.dialogHelper.getClass().getName()))
            {
                router = BaseApplication.dialogHelper;
            }
            else if(savedClassName.equals(BaseApplication.fileReader.getClass().getName()))
            {
                router = BaseApplication.fileReader;
            }
        }
        else
        {
            router = BaseApplication.fileReader;
        }
        return router;
    }

    @Override
    public final int getContainerId() {
        return R.id.Fallon_Frame_Layout;
    }

    @Override
    public final int getIconResForPosition(int position) {
        return 0;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fallon_layout_fragment;
    }

    /**
     * Chooses the model in order: cachedPageHandler, else the component found by savedTargetName,
     * else the user profile.
     */
    @Override
    public final ItemBase getNavigationModel() {
        ItemBase pageHandler = null;
        if(cachedPageHandler != null)
        {
            pageHandler = cachedPageHandler;
        }
        else if(savedTargetName != null)
        {
            pageHandler = BaseApplication.findComponentByName(savedTargetName);
        }
        else
        {
            pageHandler = BaseApplication.userProfile;
        }
        return pageHandler;
    }

    @Override
    public final int getLoadingViewId() {
        return -1;
    }

    @Override
    public final int getMenuLayoutId() {
        return -1;
    }

    @Override
    public String getScreenTitle() {
        return "Fragment-Viewer-Router";
    }

    @Override
    public final String getTitleForKey(String key) {
        return null;
    }

    /**
     * Whether a post may be viewed is decided by the navigation model's canEdit check on the same
     * JSON.
     */
    @Override
    public final boolean canViewPost(JSONObject jsonObject) {
        return getNavigationModel().canEdit(jsonObject);
    }

    @Override
    public String buildMessage(String title, String content, JSONObject json) {
        return null;
    }

    @Override
    public String formatText(String template, String country, String greeting) {
        return null;
    }

    @Override
    public final void onProfileUpdated() {

    }

    @Override
    public final void onSetupComplete() {

    }

    @Override
    public final void setupSlidingMenu() {

    }
}
