/*
 * Click handler that flips an image view between linked and unlinked, using its tag as the state
 * and swapping the icon to match.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;

import ir.apgol.teachmebank.R;

public final class ToggleLinkClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v) {
        ImageView imageView = (ImageView) v;
        final int imageRes;
        // A missing tag counts as linked, so the first click sets "Unlink".
        if (v.getTag() == null || "link".equalsIgnoreCase(v.getTag().toString())) {
            imageView.setTag("Unlink");
            imageRes = R.drawable.img_clipart_unlink;
        } else {
            imageView.setTag("link");
            imageRes = R.drawable.img_clipart_link;
        }
        imageView.setImageResource(imageRes);
    }

}
