package app.obrivo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.BaseFragment;
import app.core.Downloader;

import ir.apgol.teachmebank.R;

/**
 * The "SearchData" screen of the LMS router: the server's search page in a web view. The router
 * opens it only while a network connection exists.
 */
public final class ObriVoFragment extends BaseFragment {
    public WebView webView;

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_dialog_webview;
    }

    @Override
    public final void setupViews() {
        webView = findView(R.id.webviewer);
        // Links open inside the view, so the search stays on this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Downloader.getLmsUrl("lms/Search"));
    }
}
