/*
 * Receiver that stops an ordered broadcast from reaching later receivers and does nothing for
 * normal broadcasts.
 */
package tube.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SubjectsUpdateReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive( final Context context, final Intent intent )
    {
        if ( isOrderedBroadcast() )
        {
            abortBroadcast();
        }
    }
}
