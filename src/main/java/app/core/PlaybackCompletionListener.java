/*
 * Resets the media player when a track finishes, returning it to idle.
 */
package app.core;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.reset();
    }
}
