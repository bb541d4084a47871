package bravitra.routers;

import android.view.View;

/**
 * Closes the attach-options panel when its ViewTempScreenTouch view is clicked; setupViews must
 * have created the panel before.
 */
public final class TouchOverlayListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.shown)
            BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.hide();
    }
}
