/*
 * Registered by BaseApplication.onCreate; shows, as a long toast, the string extra stored under
 * the same key as the action name, and ignores intents without that string.
 */
package app.core2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

public final class ToastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        BaseBundle data = intent.getExtras();
        String text = data.getString("ir.farsatech.adk.toast_action");
        if (text != null) {
            BaseApplication.showToastMessage(text);
        }
    }
}
