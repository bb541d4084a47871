package raldalia.activities;

import app.ui.handlers.CompressionHost;

/**
 * Uses CompressionHost behaviour as is, with no extra editor setup.
 */
public class PhotoEditor extends CompressionHost {

    @Override
    public final void initEditor()
    {
        // Nothing to set up here.
    }
}
