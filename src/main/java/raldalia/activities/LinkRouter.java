/*
 * Activity that turns an incoming link into a target screen and then closes itself. onCreate takes
 * the link from the internal, link or url extra, or else from the intent data, and refuses data
 * links that are not plain scheme URLs. route lets BaseApplication.buildDeepLinkIntent handle the
 * URI first and only then falls back to its own handling of the activities host. A progress dialog
 * stays up until routing ends.
 */
package raldalia.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.core.BaseApplication;

import app.core.ItemBase;

import app.core.LocalDataStore;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.http.ProgressDialogBuilder;

public class LinkRouter extends Activity {

  /**
   * Static, so the last resolved link is shared across instances; internalLink is reset on each
   * create, but linkUrl is set only when no extra is present.
   */
  public static String internalLink;

  public static String linkUrl;

  public ProgressDialogBuilder dialog = null;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    setContentView(R.layout.fallon_layout_scrollview);
    if (getActionBar() != null)
      getActionBar().hide();

    LinkRouter.internalLink = null;
    // Extras are checked in this order, so internal wins over link, and link wins over url.
    if (getIntent().hasExtra("internal"))
      LinkRouter.internalLink = getIntent().getStringExtra("internal");
    else if (getIntent().hasExtra("link"))
      LinkRouter.internalLink = getIntent().getStringExtra("link");
    else if (getIntent().hasExtra("url"))
      LinkRouter.internalLink = getIntent().getStringExtra("url");
    else
      LinkRouter.linkUrl =
          getIntent().getData() != null ? getIntent().getData().toString() : null;

    String finalUrl;

    // Links from extras are routed without the scheme checks that are applied to intent data.
    if (LinkRouter.internalLink == null) {
      if (LinkRouter.linkUrl != null) {
        if (LinkRouter.linkUrl.contains("intent:") && LinkRouter.linkUrl.contains("package=")) {
          finish();
          return;
        } else if (LinkRouter.linkUrl.contains("://")) {
          finalUrl = LinkRouter.linkUrl;
        } else {
          finish();
          return;
        }
      } else {
        finish();
        return;
      }
    } else
      finalUrl = LinkRouter.internalLink;

    route(finalUrl);
  }

  public void route(String finalUrl) {
    dialog = new ProgressDialogBuilder(this);
    dialog.create().show();
    final Uri uri = Uri.parse(finalUrl);
    // The application gets the first chance to handle the URI and receives the dialog so it can
    // manage it.
    final Intent customIntent = BaseApplication.getInstance().buildDeepLinkIntent(this, dialog, uri);
    if (customIntent != null) {
      final String action = customIntent.getAction();
      if (action != null) {
        // Action finished means the handler has taken over, so the dialog and this activity stay
        // open. Action finish ends routing without starting anything; any other action, or none,
        // starts the returned intent.
        if (action.equalsIgnoreCase("finished")) {
          return;
        } else if (action.equalsIgnoreCase("finish")) {
          dialog.dismissAll();
        } else
          startActivity(customIntent);
      } else
        startActivity(customIntent);
      dialog.dismissAll();
      finish();
      return;
    }
    String urlHost = uri.getHost();
    final String defaultHost = Uri.parse(BaseApplication.updateApkUrl).getHost();
    TextUtils.equals(urlHost, defaultHost);
    Intent newInt = null;

    // Example: a URI with host activities and the query activity=ExamTaker loads class
    // raldalia.activities.ExamTaker. It reads the record named by item from the component named by
    // target and passes that record's text as pdf_creator_html_identifier.
    if ("activities".equals(urlHost)) {
      final String sid = uri.getQueryParameter("identifier");
      final String act = uri.getQueryParameter("activity");
      final String comp = uri.getQueryParameter("target");
      final String item = uri.getQueryParameter("item");

      // Any exception, such as an unknown class name, leaves newInt null, so the activity just
      // closes.
      try {
        final Class<?> cls = Class.forName("raldalia.activities." + act);
        final LocalDataStore tempObject = BaseApplication.findComponentByName(comp);
        if (tempObject != null) {
          final JSONObject target = tempObject.readRecord(item);
          final String txtContent = ItemBase.getText(target);
          if (target != null && txtContent != null) {
            newInt = new Intent(this, cls);
            newInt.putExtra("pdf_creator_html_identifier", txtContent);
          }
        }
      } catch (final Exception cnf) {
      }
    }
    // Every path through this fallback dismisses the dialog and finishes, starting newInt only
    // when it was built.
    dialog.dismissAll();
    if (newInt != null) {
      startActivity(newInt);
    }
    finish();
  }

}
