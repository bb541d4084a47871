/*
 * Opens the messenger router activity on the "Products" chat for the "Products" menu entry.
 */
package solravia;

import android.content.Intent;

import app.messenger.BaseMessengerActivity;

import java.util.Objects;

import telvorix.routers.TelvoRixRouterMessenger;

public final class OpenProductsRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public OpenProductsRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The static chat id is set before the Intent is started, so it is already "Products" when
        // the messenger activity starts. It stays set afterwards until other code changes it.
        BaseMessengerActivity.currentChatId = "Products";
        Intent chat = new Intent(Objects.requireNonNull(listener.router), TelvoRixRouterMessenger.class);
        listener.router.startActivity(chat);
    }
}
