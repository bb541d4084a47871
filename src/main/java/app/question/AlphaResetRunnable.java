/*
 * Restores a view to full opacity when run, as a delayed end to a dimmed tap highlight.
 */
package app.question;

import android.view.View;

public final class AlphaResetRunnable implements Runnable {

    public final View view;

    public AlphaResetRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setAlpha(1.0F);
    }
}
