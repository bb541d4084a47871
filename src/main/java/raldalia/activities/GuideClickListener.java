package raldalia.activities;

import app.attach.FileShareHelper;

import android.content.Context;
import android.view.View;

import app.BaseApplication;
import app.core2.SystemUtils;

import core.AppGlobals;

import ir.apgol.teachmebank.R;

public final class GuideClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        Context appContext = BaseApplication.appContext;
        // The page is opened only when a network connection is present.
        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
        } else {
            // Row tag "0" opens AppGlobals.deviceModel; every other row opens
            // AppGlobals.contactUrl.
            String uri = "0".equalsIgnoreCase(v.getTag().toString()) ?
                    AppGlobals.deviceModel
                    : AppGlobals.contactUrl;

            FileShareHelper.openWebPage(v.getContext(), uri);
        }
    }
}
