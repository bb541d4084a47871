/*
 * Lists the macOS font folders, with the user's home Library/Fonts first and then the system-wide
 * ones.
 */
package fonts;

import app.fontsupport.FontDirectorySource;

public final class MacFontDirs extends FontDirectorySource {
    @Override
    public String[] getDirectories() {
        return new String[]{
                System.getProperty("user.home") + "/Library/Fonts/",
                "/Library/Fonts/", "/System/Library/Fonts/", "/Network/Library/Fonts/"
        };
    }
}
