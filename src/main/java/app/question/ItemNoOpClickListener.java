/*
 * Click listener with an empty handler, so taps on its view do nothing.
 */
package app.question;

import android.view.View;

public final class ItemNoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
