/*
 * Runnable whose run call exits the app through BaseApplication.exitApp(null).
 */
package app.attach;

import app.core2.BaseApplication;

public final class BackgroundTask implements Runnable {
	@Override
	public final void run() {
		BaseApplication.exitApp(null);
	}
}
