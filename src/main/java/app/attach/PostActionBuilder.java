/*
 * Builds a post-action URL from action, target and item ids, adding value only when non-null, then
 * passes it to Downloader.buildUrl.
 */
package app.attach;

import app.core.Downloader;

public final class PostActionBuilder extends Downloader {
	public static String buildPostAction(String targetId, String itemId, String actionId, String value) {
		String url = "/Post/Actions/" + actionId + "/target:" + targetId + "/item:" + itemId;
		if(value != null) {
			url += "/value:" + value;
		}
		return Downloader.buildUrl(url);
	}
}
