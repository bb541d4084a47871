package app.lms.views;

import android.view.View;

/** Click listener that does nothing. */
public final class NoOpClickListener implements android.view.View.OnClickListener {
	/**
	 * The empty body consumes the click with no effect.
	 */
	@Override
	public void onClick(View v) {
	}
}
