/*
 * Receives the raw login response string and passes it to a LoginResultRunnable posted on the main
 * handler 400 ms later. Byte results are ignored.
 */
package quavotec.activities;

import app.core2.SystemUtils;

import app.net.ResponseCallback;

public final class LoginRequestCallback extends ResponseCallback {
    public final Launcher launcher;
    public LoginRequestCallback(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void onResult(final String token) {
        SystemUtils.mainHandler.postDelayed(new LoginResultRunnable(this, token), 400);
    }

    @Override
    public final void onBytes(byte[] gifData) {
    }
}
