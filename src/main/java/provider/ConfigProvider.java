package provider;

import app.exam.BaseModule;

/** Holds the running module, set by the application when it creates it. */
public final class ConfigProvider {
    public static BaseModule config;
}
