/*
 * Lists the Unix font folders to search, starting with the user's own .fonts, then the local,
 * shared and X11 locations.
 */
package fonts;

import app.fontsupport.FontDirectorySource;

public final class UnixFontDirs extends FontDirectorySource {
    @Override
    public String[] getDirectories() {
        return new String[]{
                System.getProperty("user.home") + "/.fonts",
                "/usr/local/fonts",
                "/usr/local/share/fonts",
                "/usr/share/fonts",
                "/usr/X11R6/lib/X11/fonts"
        };
    }
}
