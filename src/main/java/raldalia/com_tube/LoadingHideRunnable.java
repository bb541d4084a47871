/*
 * Restores a refresh control to its idle state by showing the sign text and hiding the progress
 * bar; TubePostView posts it with a delay.
 */
package raldalia.com_tube;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingHideRunnable implements Runnable
{
	public final TextView sign;
	public final ProgressBar progress;

	public LoadingHideRunnable(TextView sign,ProgressBar progress)
	{
		this.sign = sign;
		this.progress = progress;
	}
	
	@Override
	public void run()
	{
		sign.setVisibility(View.VISIBLE);
	    progress.setVisibility(View.INVISIBLE);
	}
}
