/*
 * Click handler that turns the host's option off; a FileNotFoundException from the host is
 * rethrown as a RuntimeException instead of being handled here.
 */
package app.ui.handlers;

import android.view.View;

import java.io.FileNotFoundException;

public final class DisableOptionClickListener implements View.OnClickListener
{
    public final CompressionHost host;

    public DisableOptionClickListener(CompressionHost host)
    {
        this.host = host;
    }

    @Override
    public void onClick(View v)
    {
        try {
            host.setOptionEnabled(false);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}
