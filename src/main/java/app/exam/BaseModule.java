package app.exam;

import org.json.JSONObject;

/**
 * A module the application runs (its class is the application's moduleClass): configure() sets the
 * app-wide addresses and screen classes once, start()/stop()/release() follow the application's
 * life, and onSettingsUpdated() receives the module's settings from each sync reply.
 */
public abstract class BaseModule {
    public final String name;
    public boolean started = false;

    public BaseModule(String name) {
        this.name = name;
    }

    public abstract String getTitle();

    public abstract void configure();

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract void onSettingsUpdated(JSONObject settings);
}
