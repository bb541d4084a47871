/*
 * Flips the layout's visibility on each click of whatever view it is attached to.
 */
package app.lms.views;

import android.view.View;
import android.widget.RelativeLayout;

/** Toggles the given layout between visible and gone. */
public final class ToggleVisibilityClickListener implements android.view.View.OnClickListener {
	public final RelativeLayout layout;

	public ToggleVisibilityClickListener(RelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Only GONE counts as hidden: GONE becomes VISIBLE, while VISIBLE or INVISIBLE both become
		// GONE.
		if (layout.getVisibility() == android.view.View.GONE)
			layout.setVisibility(View.VISIBLE);
		else layout.setVisibility(View.GONE);
	}
}
