/*
 * Opens the static prepared-messages panel when it is hidden; MessengerViewerFragment.setupViews
 * wires it to the prepared-messages button.
 */
package telvorix.routers;

import android.view.View;

public final class ShowPreparedMessagesListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        if (!TelvoRixRouterMessenger.MessengerViewerFragment.preparedMessages.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.preparedMessages.show();
        }
    }
}
