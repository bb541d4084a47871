package fonts;

import app.fontsupport.FontDirectorySource;

/**
 * Directories depend only on kind, fixed at construction; user.home is read again on each call.
 */
public final class SystemFontDirs extends FontDirectorySource {
    public final int kind;
    public SystemFontDirs(int kind) { this.kind = kind; }

    // kind 0 lists the Android system fonts; any other kind lists the home and OS/400 font folders
    @Override
    public String[] getDirectories() {
        switch (kind) {
            case 0: return new String[]{"/system/fonts"};
            default: return new String[]{
                    System.getProperty("user.home") + "/.fonts",
                    "/QIBM/ProdData/OS400/Fonts"
            };
        }
    }
}
