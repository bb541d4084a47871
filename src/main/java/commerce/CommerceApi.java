/*
 * Static helpers build commerce API URLs with a "commerce/" prefix through Downloader.buildUrl,
 * and JSON paths under BaseApplication.directDownloadUrl. As an ExamExporter the class reports
 * target id "commerce", has no result path, and builds purchase and show item URLs through
 * Downloader.getLmsUrl.
 */
package commerce;

import app.attach.AppUtils;
import app.attach.CompatUtils;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ExamExporter;

/**
 * Builds the commerce URLs and paths.
 */

public final class CommerceApi extends ExamExporter {

    public static final int INITIAL_VALUE = 0;

    public static String getCommerceUrl(String p) {
        // Only one leading slash is removed, so "/User/Cart/Sync" and "User/Cart/Sync" both give
        // "commerce/User/Cart/Sync".
        p = (p.startsWith("/")) ? p.substring(1) : p;
        final String url = Downloader.buildUrl("commerce/" + p);
        return url;
    }

	public static String getAffiliationUrl(String p) {
		// Affiliation endpoints sit under commerce/User/Affiliation/.
		String url = CommerceApi.getCommerceUrl("User/Affiliation/" + p);
		return url;
	}

    public static String getCommercePath(String name) {
        // The pieces directDownloadUrl, "/COMMERCE/", name and ".json" are given to appendFour in
        // that order.
        return CompatUtils.appendFour(new StringBuilder(), BaseApplication.directDownloadUrl, "/COMMERCE/", name, ".json");
    }

    @Override
    public final String getTargetId() {
        return "commerce";
    }

    @Override
    public final String getResultPath(String code) {
        // This target has no result path, so callers always get null.
        return null;
    }

    @Override
    public final String getExamPath(String key) {
        // Purchased items resolve under commerce/User/Purchase/item/ and shown items under
        // commerce/Show/item/, both through the LMS URL.
        String path = AppUtils.concat2("User/Purchase/item/", key);
        return Downloader.getLmsUrl("commerce/" + path);
    }

    @Override
    public final String getSubmitPath(String key) {
        String path = AppUtils.concat2("Show/item/", key);
        return Downloader.getLmsUrl("commerce/" + path);
    }

}
