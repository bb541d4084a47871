/*
 * Runnable that hides the video player's status text by making it invisible, which keeps its
 * layout space.
 */
package app.ui.handlers;

import raldalia.activities.VideoPlayer;

import android.view.View;

public final class HideVideoControlsTask implements Runnable
{
    // Fields
    public final VideoPlayer player;

    public HideVideoControlsTask(VideoPlayer player)
    {
        this.player = player;
    }

    @Override
    public void run()
    {
        final VideoPlayer context = player;
        context.statusText.setVisibility(View.INVISIBLE);
    }

}
