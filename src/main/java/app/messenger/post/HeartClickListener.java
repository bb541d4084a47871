/*
 * Shows a fixed toast on tap, without changing any like state.
 */
package app.messenger.post;

import android.view.View;

import app.core2.BaseApplication;

public final class HeartClickListener
		implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		BaseApplication.showToastMessage("Heart This Comment");
	}
}
