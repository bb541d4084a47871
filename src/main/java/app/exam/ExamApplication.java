package app.exam;

import app.core.BaseApplication;
import provider.ConfigProvider;

/**
 * The application of an app built on modules: a subclass names its module in moduleClass before
 * super.onCreate(); initModules creates it (ConfigProvider.config), takes its name as the app folder
 * and runs configure() and start(). The onApp* hooks follow the Application's life.
 */
public abstract class ExamApplication extends BaseApplication {
    public Class<? extends BaseModule> moduleClass;

    @Override
    public void initModules() {
        if (moduleClass == null) {
            return;
        }
        BaseModule module;
        try {
            module = moduleClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create module " + moduleClass.getName(), e);
        }
        ConfigProvider.config = module;
        if (appFolder == null) {
            appFolder = module.name;
        }
        module.configure();
        module.start();
    }

    @Override
    public void onAppStart() {
    }

    public void onAppLowMemory() {
    }

    public void onAppTerminate() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        onAppLowMemory();
    }

    @Override
    public void onTerminate() {
        onAppTerminate();
        if (ConfigProvider.config != null) {
            ConfigProvider.config.stop();
            ConfigProvider.config.release();
        }
        super.onTerminate();
    }
}
