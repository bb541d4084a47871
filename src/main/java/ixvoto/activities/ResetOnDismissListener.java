/*
 * Dismiss handler that sets Profile.selectedAvatar back to -1, the no-pick value.
 */
package ixvoto.activities;

import android.content.DialogInterface;

public final class ResetOnDismissListener implements DialogInterface.OnDismissListener{
    @Override
    public void onDismiss(DialogInterface dialog) {
        Profile.selectedAvatar = -1;
    }
}
