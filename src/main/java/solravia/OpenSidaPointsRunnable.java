/*
 * Starts ActivitySidaPointsPusher for the "SidaPointPusher" menu entry. The menu listener creates
 * this only while a network connection is reported, and a missing router fails in requireNonNull.
 */
package solravia;

import android.content.Intent;

import java.util.Objects;

import telvorix.activities.ActivitySidaPointsPusher;

public final class OpenSidaPointsRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public OpenSidaPointsRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent sida = new Intent(Objects.requireNonNull(listener.router), ActivitySidaPointsPusher.class);
        listener.router.startActivity(sida);
    }
}
