package app.telmerix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.ItemBase;
import app.http.FormatUtils;
import app.invites.InviteActions;
import app.json.JsonUtils;
import app.profile.UserProfile;

/**
 * Asks the user about a friendly-match invite that arrived while the game viewer is shown: "deal"
 * accepts it as the Invites list's accept button does, "reject" rejects it. The invite's edit time
 * goes into the activity's pendingInvites for the receiver's repeat check, and closing the dialog
 * lets the next invite through (sInviteHandled).
 */
public final class InviteDialogTask implements Runnable {
	public final GameViewerActivity activity;
	public final JSONObject invite;
	public final String inviteId;

	/**
	 * matchType (the invite's game) is not stored.
	 */
	public InviteDialogTask(GameViewerActivity activity, JSONObject invite, String matchType, String inviteId) {
		this.activity = activity;
		this.invite = invite;
		this.inviteId = inviteId;
	}

	@Override
	public void run() {
		activity.pendingInvites = JsonUtils.put(activity.pendingInvites, inviteId,
				FormatUtils.parseLong(ItemBase.getString2("edit", invite)));

		JSONObject writer = BaseApplication.userProfile.getUserByCode(ItemBase.getWriter(invite));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(UserProfile.getDisplayName(writer));
		builder.setMessage(ItemBase.getText(invite));
		builder.setPositiveButton(R.string.str_deal, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				View anchor = new View(activity);
				anchor.setTag(inviteId);
				new AcceptInviteClickListener().onClick(anchor);
			}
		});
		builder.setNegativeButton(R.string.str_reject, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InviteActions.rejectProposal(activity, inviteId);
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GameViewerActivity.sInviteHandled = false;
			}
		});
		builder.create().show();
	}
}
