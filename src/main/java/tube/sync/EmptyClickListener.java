/*
 * Click listener that does nothing on any click.
 */
package tube.sync;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener
{
    @Override
    public final void onClick( final View v )
    {
    }
}
