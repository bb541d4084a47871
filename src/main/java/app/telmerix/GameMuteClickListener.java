/*
 * Deletes the invite whose id is in the tapped view's tag, using the view's context.
 */
package app.telmerix;

import android.view.View;

import app.invites.InviteActions;

public final class GameMuteClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		String inviteId = view.getTag().toString();
		InviteActions.deleteInvite(view.getContext(), inviteId);
	}
}
