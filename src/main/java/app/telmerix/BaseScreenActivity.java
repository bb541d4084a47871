package app.telmerix;

import java.io.IOException;

/**
 * Base of the game screens that show the progress of the user's games (GameProgressScreen).
 */
public abstract class BaseScreenActivity extends BaseScreen {

	/** Shows the progress of the game with the given code; the base has nothing to show. */
	public void updateProgress(int baseCode) throws IOException {
	}
}
