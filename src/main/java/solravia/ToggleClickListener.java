/*
 * Toggles a pinned message between expanded and minimized, persisting the state under the holder's
 * prefKey with an _isMinimized suffix. Minimizing hides the post view, swaps to a down-arrow icon
 * and shows the text kept in tempText's tag. Expanding reverses this and blanks the text to a
 * single space.
 */
package solravia;

import app.core2.BaseApplication;

import static app.core2.BaseApplication.savePrefBoolean;

import android.view.View;

import ir.apgol.teachmebank.R;

public final class ToggleClickListener implements View.OnClickListener {
    public final CourseHomeFragment.PinnedMessageView holder;

    @Override
    public void onClick(View v) {
        // The post view's current visibility decides the direction; any state other than VISIBLE
        // counts as minimized.
        boolean isVisible = holder.findViewById(R.id.IncPostView).getVisibility() == View.VISIBLE;
        if (isVisible) {
            holder.findViewById(R.id.IncPostView).setVisibility(View.GONE);
            savePrefBoolean(holder.prefKey + "_isMinimized", true);
            holder.closeButton.setImageResource(R.drawable.img_clipart_direction_down);
            holder.tempText.setText(holder.tempText.getTag().toString());

        } else {
            holder.findViewById(R.id.IncPostView).setVisibility(View.VISIBLE);
            savePrefBoolean(holder.prefKey + "_isMinimized", false);
            holder.closeButton.setImageResource(R.drawable.img_clipart_delete);
            holder.tempText.setText(" ");
        }
    }

    public ToggleClickListener(CourseHomeFragment.PinnedMessageView ref) {
        holder = ref;
    }

}
