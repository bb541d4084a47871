package app.screen;

import app.core.BaseFragment;

/**
 * A screen whose back key goes straight to the activity's default back handling: the game
 * viewer then skips its own bookkeeping of the current screen and the loading view.
 */
public abstract class BackHandlerScreen extends BaseFragment {
}
