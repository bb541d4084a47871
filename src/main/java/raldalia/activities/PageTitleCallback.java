/*
 * Receives the page title from the script run when a page finishes loading and closes any timeout
 * dialog still showing. It then writes a cleaned title into the browser's title bar, using the
 * scheme and host of currentUrl when the value is null.
 */
package raldalia.activities;

import android.net.Uri;
import android.webkit.ValueCallback;

import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;

public final class PageTitleCallback implements ValueCallback
{
    public final BrowserWebViewClient client;
    public PageTitleCallback(BrowserWebViewClient client) { this.client = client; }

    @Override
    public final void onReceiveValue(Object valueObj) {
        String title = (String) valueObj;
        WebBrowser browser = client.browser;
        ProgressDialogBuilder dialog = browser.controlDialog;
        if ( (dialog != null) && (dialog.isAnyShowing()) ) browser.controlDialog.dismissAll();
        if ( title == null ) {
            Uri uri = Uri.parse(browser.currentUrl);
            title = uri.getScheme() + "://" + uri.getHost();
        }
        // evaluateJavascript delivers a string result JSON-encoded in double quotes. The
        // characters passed here are space, double quote, backslash and comma.
        title = FormatUtils.removeChars(title," \"\\,");
        browser.titleView.setText(title);
    }
}
