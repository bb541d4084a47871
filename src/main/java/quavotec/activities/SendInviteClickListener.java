/*
 * Sends a game invite to the opponent code stored in the clicked view's tag, and reports the
 * outcome through InviteResponseCallback.
 */
package quavotec.activities;

import android.view.View;

import app.telmerix.FriendlyOffersFragment;

public final class SendInviteClickListener implements View.OnClickListener{
    @Override
    public final void onClick(View opponentView) {
        FriendlyOffersFragment.sendGameInvite(opponentView.getContext(), new InviteResponseCallback(opponentView.getContext()), opponentView.getTag().toString());
    }
}
