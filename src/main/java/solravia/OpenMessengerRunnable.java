/*
 * Starts the TelvoRixRouterMessenger activity for the "Messenger" menu entry. Unlike
 * OpenProductsRunnable, it leaves BaseMessengerActivity.currentChatId untouched, so that static
 * keeps whatever value it last held.
 */
package solravia;

import android.content.Intent;

import java.util.Objects;

import telvorix.routers.TelvoRixRouterMessenger;

public final class OpenMessengerRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public OpenMessengerRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent lms = new Intent(Objects.requireNonNull(listener.router), TelvoRixRouterMessenger.class);
        listener.router.startActivity(lms);
    }
}
