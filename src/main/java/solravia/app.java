/*
 * Application entry point that selects the configuration module and installs the share and save
 * gates as the base application's handler and callback. On start it then initializes the LMS and
 * commerce stores.
 */
package solravia;

import app.core.BaseApplication;

import app.exam.ExamApplication;

@SuppressWarnings("unused")
public class app extends ExamApplication {
    public final static int dummy = 0;

    @Override
    public void initModules() {
        super.initModules();
    }

    @Override
    public void onCreate() {
        // These three assignments precede super.onCreate(), so they are set before the base class
        // starts its own setup.
        moduleClass = TeachMeBankConfig.class;

        BaseApplication.appHandler = new ShareCounterTask();
        BaseApplication.appCallback = new SaveCounterTask();

        super.onCreate();
    }

    @Override
    public void onAppLowMemory() {
    }

    @Override
    public void onAppTerminate() {
    }

    @Override
    public void onAppStart() {
        super.onAppStart();
        // Both stores are initialized after the base start logic has run.
        BaseApplication.lmsStore.init();
        BaseApplication.commerceStore.init();

    }
}
