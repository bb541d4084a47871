/*
 * Starts the RouterTempCommerce activity from the router activity for the menu's "Affiliate"
 * entry.
 */
package solravia;

import android.content.Intent;

import commerce.BaseCommerceActivity;

import java.util.Objects;

import telvorix.routers.RouterTempCommerce;

public final class OpenAffiliateRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public OpenAffiliateRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent affiliate = new Intent(Objects.requireNonNull(listener.router), RouterTempCommerce.class);
        // The static offline flag is set before startActivity, so it already holds true when the
        // new activity starts. If the listener has no router, requireNonNull has already thrown
        // NullPointerException above.
        BaseCommerceActivity.offline = true;
        listener.router.startActivity(affiliate);
    }
}
