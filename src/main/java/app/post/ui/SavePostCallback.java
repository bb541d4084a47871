package app.post.ui;

import app.core.BaseApplication;
import app.messenger.post.PostView;

/**
 * Runs once storage permission is granted: saves the text read from a post's popup menu as
 * "&lt;post code&gt;.txt", as the menu's save item does when the permission is already there.
 */
public final class SavePostCallback implements Runnable {
	public final PostView postView;
	public final String text;

	public SavePostCallback(PostView postView, String text) {
		this.postView = postView;
		this.text = text;
	}

	@Override
	public final void run() {
		BaseApplication.fileStorage.saveWithPermission(postView.getActivity(), postView.postCode + ".txt", text);
	}
}
