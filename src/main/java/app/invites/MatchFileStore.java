/*
 * Makes sure three folders exist under the app's files directory when constructed, and keeps
 * per-game favorite flags as empty marker files. A game counts as a favorite exactly when
 * something named after it exists in the matches folder.
 */
package app.invites;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import app.http.FileStorage;

public final class MatchFileStore extends FileStorage {

	public final String folder = "AnGapsMatches";

	public MatchFileStore(Context context) {

		super(context);

		// Fall back to mkdirs when mkdir could not create the folder
		File matchesDir = new File(filesDir + "/" + folder);
		if (!matchesDir.isDirectory()) {
			matchesDir.mkdir();
		}

		if (!matchesDir.isDirectory()) {
			matchesDir.mkdirs();
		}
		
		File extrasDir = new File(filesDir + "/AnGapsExtras");
		if (!extrasDir.isDirectory()) {
			extrasDir.mkdir();
		}

		if (!extrasDir.isDirectory()) {
			extrasDir.mkdirs();
		}

		File favoritesDir = new File(filesDir + "/AnGapsFavorites");
		if (!favoritesDir.isDirectory()) {
			favoritesDir.mkdir();
		}

		if (!favoritesDir.isDirectory()) {
			favoritesDir.mkdirs();
		}
	}

	/**
	 * For gameName g1 the checked path is filesDir, then the matches folder, then g1; an existing
	 * file or directory there both count.
	 */
	public final boolean isFavorite(String gameName) {

		String path = folder + "/" + gameName;
		File realFile = new File(filesDir + "/" + path);

		if (realFile.exists()) {

			return true;
		}

		return false;
	}

	public final void setFavorite(String gameName, boolean everyThing) throws IOException {

		String path = folder + "/" + gameName;
		File realFile = new File(filesDir + "/" + path);

		// createNewFile leaves an existing marker untouched, and clearing a flag that was never
		// set does nothing.
		if (everyThing == true) {
			realFile.createNewFile();
		} else if (realFile.exists()) {
			realFile.delete();
		}
	}
}
