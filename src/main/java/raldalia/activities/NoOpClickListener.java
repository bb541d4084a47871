/*
 * Click listener that ignores every click, set on contact rows that have no code.
 */
package raldalia.activities;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {

	}
}
