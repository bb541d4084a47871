/*
 * On click, only hides the static attach-options panel when it is showing; it starts no drawing
 * action itself.
 */
package telvorix.routers;

import android.view.View;

public final class DrawingClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        if (TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.hide();
        }
    }
}
