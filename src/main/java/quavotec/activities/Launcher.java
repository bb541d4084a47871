/*
 * Launch screen that adds a token login flow to the base startup. Started with the
 * "Request_New_Login_Token" extra, it shows a token-request layout. doRequestLoginToken then
 * fetches a token, and TokenResultRunnable returns it as this activity's result. When a result
 * arrives under request code 55446, the token in it drives a login request whose outcome
 * LoginResultRunnable handles. A self-reposting runnable fades in and lifts the logo before moving
 * on.
 */
package quavotec.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core2.SystemUtils;
import app.http.ProgressDialogBuilder;
import app.profile.ProfileApi;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public class Launcher extends raldalia.activities.Launcher {

    /**
     * Advanced by 5 on each animation frame; proceedToApp and the stop are keyed to exact values
     * of it.
     */
    public int elapsedTicks = 0;

    public void doRequestLoginToken(View callerView) {
        ProgressDialogBuilder progress = new ProgressDialogBuilder(this, 0);
        progress.setMessageText(" Requesting New Token ");
        progress.setCancelable(false);
        TokenRequestCallback requestCallback = new TokenRequestCallback(this);
        JsonResultTask task = Downloader.createTask(requestCallback);
        task.progressDialog = progress;
        // The response string is handled by TokenRequestCallback, which defers it to
        // TokenResultRunnable.
        task.execute(ProfileApi.loginPath("token"));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 55446) {// Login by Token | OK is -1, Cancel is 0
            String result;
            // Cancel, no intent or no extras all end in the error toast below.
            if(resultCode == 0 || data == null || data.getExtras() == null)
                result = "Error : Empty Data";
            else {
                // The result JSON sits under the package name key, the same key
                // TokenResultRunnable writes.
                String dataStr = data.getExtras().getString(getPackageName());

                JSONObject resultObj = JsonUtils.parseObject(dataStr);

                // Unparsable data or data without a "Token" key falls through to the error toast.
                if(resultObj == null || !resultObj.has("Token"))
                    result = "Error : Try Again Or Try Other Login Methods";
                else {
                    String tokenId = JsonUtils.getString("Token", resultObj);
                    // A null token or a "failed" key only refreshes the app list, if the layout
                    // has one, and returns without any toast.
                    if(tokenId == null || resultObj.has("failed")) {
                        ListView positionsList = (ListView) findViewById(R.id.LstAppsList);
                        if(positionsList != null)
                            positionsList.invalidateViews();
                        return;
                    }
                    ProgressDialogBuilder progress = new ProgressDialogBuilder(this, 0);
                    progress.setMessageText(" Requesting New Login ");
                    progress.setCancelable(false);
                    LoginRequestCallback requestCallback = new LoginRequestCallback(this);
                    JsonResultTask task = Downloader.createTask(requestCallback);
                    task.progressDialog = progress;
                    // The path argument carries the token, e.g. token abc becomes "Token_Id:abc".
                    task.execute(ProfileApi.loginPath("Token_Id:".concat(tokenId)));
                    return;
                }
            }
            BaseApplication.showToastMessage(result);
        }
    }

    @Override
    public final void proceedToApp() {
        // A fallback empty intent lets the extra check run without a null test.
        Intent fromIntent = getIntent() == null ? new Intent() : getIntent();

        // With the extra, the base flow is skipped entirely: the app is initialized and the
        // token-request layout is shown instead.
        if(fromIntent.hasExtra("Request_New_Login_Token")) {
            BaseApplication.getInstance().ensureInitialized();
            setContentView(R.layout.bravitra_activity_launcher_token_login_request);
        } else {
            super.proceedToApp();
        }
    }

    @Override
    public final void prepareLaunch() {
    }

    @Override
    public final Runnable createLoadingRunnable() {// 500 ticks total
        return new Runnable() {
            public final void run() {// slide up
                ImageView appLogo = (ImageView) findViewById(R.id.ImgAppLogo);

                elapsedTicks += 5;

                float alpha = appLogo.getAlpha() + 0.0062F;

                appLogo.setAlpha((alpha > 1.0F ? 1.0F : alpha));
                appLogo.setY(appLogo.getY() - 1);// up
                if(elapsedTicks == 450)
                    proceedToApp();
                if(elapsedTicks == 500)
                    return;
                SystemUtils.mainHandler.postDelayed(this, 5);
            }
        };
    }
}
