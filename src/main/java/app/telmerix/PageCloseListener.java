/*
 * Click handler that deletes the invite whose id is the clicked view's tag.
 */
package app.telmerix;

import android.view.View;

import app.invites.InviteActions;

public final class PageCloseListener
implements
View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        InviteActions.deleteInvite(v.getContext(), v.getTag().toString());
        return;
    }
}
