/*
 * Click listener whose onClick does nothing.
 */
package commerce;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
