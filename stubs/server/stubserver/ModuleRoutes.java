// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;

/**
 * The app module (solravia.TeachMeBankConfig). Sync section "TeachMeBank" (the app folder, the
 * module's name): {"settings": the module's settings, "android_settings": the app settings} when
 * either changed after the app's last_update; the app merges the two into its settings store
 * (onSettingsUpdated), replacing what it held, so both are always sent together.
 */
final class ModuleRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.syncSections.put("TeachMeBank", (user, since, state) ->
                state.moduleSettingsChanged > since || state.settingsChanged > since
                        ? Json.obj("settings", new LinkedHashMap<>(state.moduleSettings),
                                "android_settings", new LinkedHashMap<>(state.androidSettings))
                        : null);
    }
}
