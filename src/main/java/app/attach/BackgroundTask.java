package app.attach;

import app.core2.AppRuntime;

public final class BackgroundTask implements Runnable {
	@Override
	public final void run() {
		AppRuntime.exitApp(null);
	}
}
