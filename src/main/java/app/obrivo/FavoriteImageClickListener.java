package app.obrivo;

import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import solravia.PostView;

/**
 * Toggles the favorite state on the tapped image itself; an IOException from the toggle is
 * rethrown unchecked.
 */
public final class FavoriteImageClickListener implements View.OnClickListener {
    public final PostView target;

    /**
     * Instantiates a new listener to handle click on favorite icon.
     *
     * @param target the target post to handle
     */
    public FavoriteImageClickListener(PostView target) {
        this.target = target;
    }

    @Override public void onClick(View view) {
        try {
            PostView.toggleFavorite((ImageView) view);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
