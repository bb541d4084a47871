/*
 * A click on the prepared-messages container only closes that static panel when it is shown;
 * ShowPreparedMessagesListener opens it.
 */
package telvorix.routers;

import android.view.View;

public final class PreparedMessagesToggleListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        if (TelvoRixRouterMessenger.MessengerViewerFragment.preparedMessages.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.preparedMessages.hide();
        }
    }
}
