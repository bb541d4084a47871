/*
 * Shows a fixed toast when the reply control is tapped, and does nothing more.
 */
package app.messenger.post;

import android.view.View;

import app.core2.BaseApplication;

public final class ReplyClickListener
		implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		BaseApplication.showToastMessage("Replay TO This Post");
	}
}
