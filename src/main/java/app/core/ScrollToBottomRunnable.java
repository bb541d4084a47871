package app.core;

import android.view.View;

/**
 * Scrolls a post list (ComponentViewer's posts scroll view) to its last post, e.g. after a new
 * message was appended.
 */
public final class ScrollToBottomRunnable implements Runnable {
    public final ComponentViewer viewer;

    public ScrollToBottomRunnable(ComponentViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void run() {
        if (viewer.postsScrollView != null) {
            viewer.postsScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }
}
