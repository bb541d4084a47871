package app.invites;

import app.core.BaseApplication;
import ir.apgol.teachmebank.R;

/**
 * The game sub-app that friendly invites, matches and the messenger's quick games belong to, and
 * the games module's shared objects. subApp describes the game this app plays: its name (a string
 * resource, getSubAppId()), the package it runs in and the chat category its invites are kept under
 * in the messenger store. The matches themselves are in BaseApplication.matchStore.
 */
public class InviteAppBase {

	/** The most matches of one game that may wait for this user's turn before a new one starts. */
	public static final int MAX_OPEN_MATCHES = 8;

	public static InviteAppBase subApp = new InviteAppBase(R.string.games_subapp_name, "GameInvites");

	/** Favourite marks of files (PostView), one empty marker file each. */
	public static MatchFileStore profileStore = new MatchFileStore(BaseApplication.getAppContext());

	/** The game screen a game module introduces for quick games; none does in this app. */
	public static GameRouter gameRouter;

	/** The messenger category that the invites of this game are stored under. */
	public final String category;

	private final int nameId;
	private String name;

	public InviteAppBase(int nameId, String category) {
		this.nameId = nameId;
		this.category = category;
	}

	/** The unfinished-match cap (see MAX_OPEN_MATCHES). */
	public static int maxOpenMatches() {
		return MAX_OPEN_MATCHES;
	}

	/** The string resource of the game's name. */
	public int getSubAppId() {
		return nameId;
	}

	public String getName() {
		if (name == null) {
			refresh();
		}
		return name;
	}

	public String getPackageName() {
		return BaseApplication.getAppContext().getPackageName();
	}

	/** Reads the name again (after a language change). */
	public void refresh() {
		name = BaseApplication.getResourceString(nameId);
	}
}
