/*
 * Hides the shared static attach-options panel when its touch area is clicked, and does nothing if
 * the panel is already hidden.
 */
package telvorix.routers;

import android.view.View;

public final class AttachScreenTouchListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        if (TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.hide();
        }
    }
}
