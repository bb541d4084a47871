/*
 * Opens the shared prepared-messages slide panel when clicked, and leaves it alone if it is
 * already shown.
 */
package bravitra.routers;

import android.view.View;

import app.http.SlidePanel;

public final class ConnectClickListener implements View.OnClickListener{
    @Override
    public final void onClick(View buttonCommand) {
        // show prepared messages as message-command

        SlidePanel preparedPanel = BraviTraMessengerRouter.MessengerFragment.preparedMessagesPanel;

        if(!preparedPanel.shown)
            preparedPanel.show();
    }
}
