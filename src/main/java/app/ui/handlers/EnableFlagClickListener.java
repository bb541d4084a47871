/*
 * Click handler that turns the host's flag on; a FileNotFoundException from the host is rethrown
 * as a RuntimeException instead of being handled here.
 */
package app.ui.handlers;

import android.view.View;

import java.io.FileNotFoundException;

public final class EnableFlagClickListener implements View.OnClickListener
{
    public final CompressionHost host;

    public EnableFlagClickListener(CompressionHost host)
    {
        this.host = host;
    }

    @Override
    public void onClick(View v)
    {
        try {
            host.setFlagEnabled(true);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}
