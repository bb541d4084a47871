/*
 * Starts the Settings activity from the router activity for the "Settings" menu entry. If the
 * router is missing, requireNonNull fails with NullPointerException before the Intent is built.
 */
package solravia;

import android.content.Intent;

import java.util.Objects;

import ixvoto.activities.Settings;

public final class OpenSettingsRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public OpenSettingsRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent settings = new Intent(Objects.requireNonNull(listener.router), Settings.class);
        listener.router.startActivity(settings);
    }
}
