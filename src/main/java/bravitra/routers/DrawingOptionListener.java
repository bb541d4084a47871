package bravitra.routers;

import android.view.View;

/**
 * Drawing attach option: hides the attach-options panel if shown, which setupViews must have
 * created before.
 */
public final class DrawingOptionListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.shown)
            BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.hide();
    }
}
