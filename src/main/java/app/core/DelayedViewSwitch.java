/*
 * Ends a SimpleFragmentActivity's loading phase: hides its loading view when one exists and shows
 * its fragment container, which must be non-null.
 */
package app.core;

import android.view.View;

public final class DelayedViewSwitch implements Runnable {
    public final SimpleFragmentActivity host;

    @Override
    public void run() {
        if (host.loadingView != null) {
            host.loadingView.setVisibility(View.INVISIBLE);
        }
        host.fragmentContainer.setVisibility(View.VISIBLE);
    }

    public DelayedViewSwitch(SimpleFragmentActivity host) {
        this.host = host;
    }
}
