/*
 * Entry activity that picks the first screen. An initialized application is routed at once, and a
 * stored update file shows the version dialog. A stored session together with the log.dat content
 * sets the session id and runs a logo animation that hands over to proceedToApp. Anything else
 * shows the intro layout.
 */
package raldalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.core.BaseActivity;

import app.core.BaseApplication;

import ir.apgol.teachmebank.R;

import app.core2.SystemUtils;

import app.http.FileStorage;

public class Launcher extends BaseActivity {

  public final String cancelLoadingKey = "Cancel_Loading";

  public int loadingProgress = 0;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (BaseApplication.initialized) {
      BaseApplication.getInstance().routeIntent(this);
      return;
    }
    final String logData = FileStorage.readTextFromFilesDir(BaseApplication.fileStorage.updateFileName);
    final String apiDom = FileStorage.readTextFromFilesDir("log.dat");
    if (logData != null) {
      setContentView(R.layout.fallon_view_loading);
      BaseApplication.showVersionDialog(this);
      return;
    } else {
      final String userSession = BaseApplication.fileStorage.readPointFile();
      if (userSession != null && apiDom != null) {
        BaseApplication.requestFactory.sessionId = userSession;
        final Intent intent = getIntent() == null ? new Intent() : getIntent();
        prepareLaunch();
        final Runnable rb = createLoadingRunnable();
        // The cancel extra skips the animation and goes straight to initialization and routing.
        if (rb == null || intent.hasExtra(cancelLoadingKey)) {
          proceedToApp();
          return;
        }

        setContentView(R.layout.fallon_activity_launcher_loading);
        // The runnable needs ImgAppLogo from this layout, so it is posted only after
        // setContentView.
        SystemUtils.mainHandler.postDelayed(rb, 5);
      } else
        setContentView(R.layout.fallon_activity_launcher_intro);
    }
  }

  public void prepareLaunch() {
  }

  /**
   * Two chained 500 ms delays: the first initializes the application, and the second routes from
   * this activity.
   */
  public void proceedToApp() {
    SystemUtils.mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        BaseApplication.getInstance().ensureInitialized();
        SystemUtils.mainHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            BaseApplication.getInstance().routeIntent(Launcher.this);
          }
        }, 500);
      }
    }, 500);
  }

  public Runnable createLoadingRunnable() {
    final Runnable rb = new Runnable() {
      @Override
      public void run() {
        ImageView logo = (ImageView) findViewById(R.id.ImgAppLogo);
        // Each tick adds 5, so 450 is reached on tick 90, which starts proceedToApp, and 500 on
        // tick 100, which stops reposting. By then alpha has gained up to 0.62 (capped at 1), and
        // each scale has gained 0.5.
        loadingProgress += 5;
        float temp = logo.getAlpha() + 0.0062f;
        logo.setAlpha((temp > 1f) ? 1f : temp);
        logo.setScaleX(logo.getScaleX() + 0.005f);
        logo.setScaleY(logo.getScaleY() + 0.005f);
        if (loadingProgress == 450)
          proceedToApp();
        if (loadingProgress == 500)
          return;
        SystemUtils.mainHandler.postDelayed(this, 5);
      }
    };
    return rb;
  }

  /**
   * Opens registration and finishes, so back does not return here.
   */
  public void goRegisteration(View v) {
    startActivity(new Intent(this, Registeration.class));
    finish();
  }
}
