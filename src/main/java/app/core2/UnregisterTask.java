/*
 * Posted by BaseApplication.registerReceiverCompat to unregister the receiver from the application
 * after the delay. Exceptions, such as the receiver no longer being registered, are caught, so a
 * second run does not throw.
 */
package app.core2;

import android.content.BroadcastReceiver;

public final class UnregisterTask implements Runnable {
    public final BroadcastReceiver receiver;

    public UnregisterTask(BroadcastReceiver receiver2) {
        this.receiver = receiver2;
    }

    @Override
    public final void run() {
        try {
            BaseApplication.getInstance().unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
    }
}
