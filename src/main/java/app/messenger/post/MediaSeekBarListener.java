/*
 * Seeks the shared media player when the user drags the music seek bar.
 */
package app.messenger.post;

import android.widget.SeekBar;

import app.core.ComponentViewer;

import app.core2.SystemUtils;

public final class MediaSeekBarListener
		implements SeekBar.OnSeekBarChangeListener
{
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Programmatic progress updates are ignored, as are a missing player and any seek bar
		// other than the one ComponentViewer holds.
		if (fromUser && SystemUtils.mediaPlayer != null)
		{
			SeekBar musicSeekBar = ComponentViewer.musicSeekBar;

			if (musicSeekBar != null && musicSeekBar.equals(seekBar))
			{
				SystemUtils.mediaPlayer.seekTo(progress);
			}
		}
	}

	public MediaSeekBarListener()
	{
		super();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
