/*
 * Click listener that shows a fixed release-sign toast; Settings attaches it to its release-sign
 * text view.
 */
package raldalia.activities;

import android.view.View;

import app.core2.BaseApplication;

public final class CopyrightClickListener implements View.OnClickListener {
    // Shows the release sign text.
    @Override
    public final void onClick(View v) {
        BaseApplication.showToastMessage("A Product Of LOVE | 2019");
    }
}
