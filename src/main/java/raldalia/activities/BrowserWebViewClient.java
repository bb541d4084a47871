/*
 * Drives page navigation for the browser activity. Each link request either goes to an outside
 * handler when the URL contains one of three hard-coded host names, or shows the timeout dialog
 * and loads the link in the same WebView. Each finished load closes that dialog, records the URL
 * and asks the page for its title, which PageTitleCallback writes into the title bar.
 */
package raldalia.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;

public final class BrowserWebViewClient extends WebViewClient
{
    public final WebBrowser browser;
    public BrowserWebViewClient(WebBrowser browser)
    { this.browser = browser; }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        if ( browser.isDestroyed() ) return;
        ProgressDialogBuilder dialog = browser.controlDialog;
        if ( (dialog != null) && (dialog.isAnyShowing()) ) browser.controlDialog.dismissAll();
        browser.currentUrl = url;
        // currentUrl is set before the script runs because PageTitleCallback receives the title
        // later and falls back to currentUrl when the title is null.
        browser.webView.evaluateJavascript("(function(){ return document.title ; })()", new PageTitleCallback(this));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Every path returns true, so the WebView never loads a request on its own. This method
        // either loads it through view.loadUrl or drops it, including when the activity is
        // destroyed or an exception is thrown.
        if ( browser.isDestroyed() ) return true;
        try {
            boolean isAlien = (url.contains("aparat.com")) || (url.contains("telewebion.com")) || (url.contains("film.tebyan.net"));
            if ( isAlien ) {
                FormatUtils.openUrl(browser,url);
                return true;
            }
            else {
                if ( browser.controlDialog == null ) browser.controlDialog = browser.createTimeoutDialog();
                if ( (browser.controlDialog != null)  ) browser.controlDialog.create().show();
                view.loadUrl(url);
                return true;
            }
        }
        catch (Exception e) {
            return true;
        }
    }

}
