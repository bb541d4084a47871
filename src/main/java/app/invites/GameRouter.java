package app.invites;

/**
 * The screen a game module introduces to play a game started from the messenger (a quick-game
 * item); InviteAppBase.gameRouter holds it. No game module introduces one in this app, so the
 * quick-game item tells the user so.
 */
public interface GameRouter {
}
