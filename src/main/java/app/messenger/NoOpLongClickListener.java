/*
 * Long-click listener that returns false, leaving each long click unconsumed.
 */
package app.messenger;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
