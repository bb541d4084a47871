/*
 * Moves the shared media player when the user drags the seek bar that ComponentViewer has bound to
 * it. Changes made by code, or made on any other row's seek bar, leave playback unchanged.
 */
package app.core;

import android.widget.SeekBar;

import app.core2.SystemUtils;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && SystemUtils.mediaPlayer != null
                && ComponentViewer.musicSeekBar != null
                && ComponentViewer.musicSeekBar.equals(seekBar)) {
            SystemUtils.mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
