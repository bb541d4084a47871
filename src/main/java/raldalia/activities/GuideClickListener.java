/*
 * Opens a guide or privacy web page when a guide row is tapped, but only while SystemUtils reports
 * a network connection; otherwise it shows a turn-on-internet toast. The page is chosen from the
 * tapped view's tag, so every row using this listener must have a tag set, as Settings does with
 * each row's index.
 */
package raldalia.activities;

import app.attach.FileShareHelper;

import android.content.Context;
import android.view.View;

import app.core2.SystemUtils;

import app.core.BaseApplication;

import ir.apgol.teachmebank.R;

public final class GuideClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        Context appContext = BaseApplication.appContext;
        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
        } else {
            // Row tag "0" opens BaseApplication.guideUrl; every other row opens
            // BaseApplication.privacyUrl.
            String uri = "0".equalsIgnoreCase(v.getTag().toString()) ?
                    BaseApplication.guideUrl
                    : BaseApplication.privacyUrl;

            FileShareHelper.openWebPage(v.getContext(), uri);
        }
    }
}
