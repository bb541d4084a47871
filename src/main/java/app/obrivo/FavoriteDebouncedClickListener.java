/*
 * Tells a single tap from a double tap on a post, using target.lastTime as shared state, where
 * zero means no tap is pending. The first tap records the time and schedules a check 200 ms later.
 * If lastTime is still set then, the click goes to the container activity with the post's tag. A
 * second tap clears lastTime first, which cancels that forward, and toggles the favorite icon.
 */
package app.obrivo;

import android.view.View;
import android.widget.ImageView;

import app.core2.SystemUtils;
import app.core.BaseFragmentActivity;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import solravia.PostView;

public final class FavoriteDebouncedClickListener implements View.OnClickListener {
    public final PostView target;

    /**
     * Instantiates a new listener to handle repeated clicks on favorite icon.
     *
     * @param target the target post to handle
     */
    public FavoriteDebouncedClickListener(PostView target) {
        this.target = target;
    }

    @Override public void onClick(View view) {
        if (target.lastTime == 0) {
            target.lastTime = SystemUtils.currentTimeSeconds();
            SystemUtils.mainHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    // A second tap has zeroed lastTime, so the single-tap action is skipped.
                    if (target.lastTime == 0) return;
                    target.lastTime = 0;
                    BaseFragmentActivity activity = target.getContainer();
                    String tag = target.getTag().toString();
                    activity.handleFragmentClick(view, tag);
                }
            }, 200);
        } else if (SystemUtils.currentTimeSeconds() - target.lastTime <= 198) {
            target.lastTime = 0; // second time
            try {
                // The favorite image is looked up inside the tapped view. An IOException is
                // rethrown unchecked.
                PostView.toggleFavorite((ImageView) view.findViewById(R.id.ImgFavorite));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
