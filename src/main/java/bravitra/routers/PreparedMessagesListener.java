/*
 * Closes the prepared-messages panel when it is clicked while shown; setupViews must have created
 * that panel before.
 */
package bravitra.routers;

import android.view.View;

public final class PreparedMessagesListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (BraviTraMessengerRouter.MessengerFragment.preparedMessagesPanel.shown)
            BraviTraMessengerRouter.MessengerFragment.preparedMessagesPanel.hide();
    }
}
