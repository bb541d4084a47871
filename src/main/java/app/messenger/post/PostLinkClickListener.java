/*
 * Forwards a link tap to the hosting activity as a fragment click, keyed by the post view's tag as
 * a string.
 */
package app.messenger.post;

import android.view.View;

public final class PostLinkClickListener
		implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		postView.getContainer().handleFragmentClick(view, postView.getTag().toString());
	}

	public final PostView postView;

	public PostLinkClickListener(final PostView postView)
	{
		super();
		this.postView = postView;
	}
}
