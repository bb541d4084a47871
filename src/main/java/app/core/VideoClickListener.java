/*
 * Toggles an inline video between playing and paused on tap, showing the row's status icon from
 * ComponentViewer.playingStatusIcon while paused and hiding it during playback.
 */
package app.core;

import android.view.View;
import android.widget.VideoView;

public final class VideoClickListener implements View.OnClickListener {
    @Override
    public final void onClick (View v) {
        VideoView videoView = (VideoView) v;
        if (videoView.isPlaying()) {
            videoView.pause();
            ComponentViewer.playingStatusIcon.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            ComponentViewer.playingStatusIcon.setVisibility(View.GONE);
        }
    }
}
