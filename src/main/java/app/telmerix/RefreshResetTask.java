package app.telmerix;

import ir.apgol.teachmebank.R;

/** Restores the idle look of the refresh button in match history */

public final class RefreshResetTask implements Runnable {

    public final TelmeRixHistoryFragment fragment;

    public RefreshResetTask(TelmeRixHistoryFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Resets only the background and image of the button. This task does not stop
     * refreshAnimation.
     */
    @Override
    public final void run() {
        fragment.refreshButton.setBackgroundResource(R.drawable.shape_circle_bordered_white_8dp_background_white);
        fragment.refreshButton.setImageResource(R.drawable.img_clipart_refresh);
    }
}
