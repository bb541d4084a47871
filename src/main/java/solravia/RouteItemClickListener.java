/*
 * Dispatches taps on the sliding menu's list. The tapped item id becomes a route key through
 * TeachMeLMSRouter.getRouteKeyByPosition, and each key picks a Runnable that holds this listener
 * so it can reach the router activity. That Runnable is posted to run 500 ms later on the main
 * handler, and the menu is toggled closed right away. When the network check fails for
 * "SearchData" or "SidaPointPusher", and for "Exit", the method returns early, so nothing is
 * posted and the menu is not toggled.
 */
package solravia;

import android.view.View;
import android.widget.AdapterView;

import ir.apgol.teachmebank.R;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

public final class RouteItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The activity that owns the menu; every Runnable created here reaches the activity through
     * this field.
     */
    public final TeachMeLMSRouter router;

    public RouteItemClickListener(TeachMeLMSRouter router) {
        this.router = router;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Runnable runnable;
        // ArrayAdapter gives each row an id equal to its position, so the id is the menu index.
        // For example, id 7 maps to "WebVersion" and then to ShowWebVersionDialogRunnable. Each
        // branch matches one key.
        int item = (int) id;
        TeachMeLMSRouter activity = router;
        if ("GradesList".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new NavigateGradesRunnable(this);
        }
        else if ("SearchData".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            // ensure an Internet link established
            if (!SystemUtils.isNetworkConnected()) {
                // Without a connection only a toast is shown. Returning here skips both the
                // delayed navigation and the menu toggle, so the menu stays open.
                BaseApplication.toastRes(R.string.str_please_turn_on_internet);
                return;
            }
            runnable = new NavigateSearchRunnable(this);
        }
        else if ("MyOnlineExams".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new ShowQuizOptionsRunnable(this);
        }
        else if ("SidaPointPusher".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            // ensure an Internet link established
            if (!SystemUtils.isNetworkConnected()) {
                BaseApplication.toastRes(R.string.str_please_turn_on_internet);
                return;
            }
            runnable = new OpenSidaPointsRunnable(this);
        }
        else if ("Messenger".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new OpenMessengerRunnable(this);
        }
        else if ("Products".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new OpenProductsRunnable(this);
        }
        else if ("Affiliate".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new OpenAffiliateRunnable(this);
        }
        else if ("WebVersion".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new ShowWebVersionDialogRunnable(this);
        }
        else if ("Sources".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new ShowSourcesDialogRunnable(this);
        }
        else if ("About_us".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new NavigateAboutRunnable(this);
        }
        else if ("Settings".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
            runnable = new OpenSettingsRunnable(this);
        }
        else {
            // Every other key is handled above, so only "Exit" reaches here. The app closes
            // through BaseApplication.exitApp, and nothing is posted or toggled.
            if ("Exit".equals(TeachMeLMSRouter.getRouteKeyByPosition(item))) {
                BaseApplication.exitApp(router);
            }
            return;
        }
        // navigate
        SystemUtils.mainHandler.postDelayed(runnable, 500);
        // close menu
        activity.slidingMenu.toggle();
    }
}
