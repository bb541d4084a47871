package tube.sync;

import app.core.BaseFragment;

/**
 * A Tube screen that keeps its own inner navigation: TubeActivity asks it to step back first
 * (handleBack) and pops the screen itself only when canPopBack() allows it.
 */
public abstract class AppController extends BaseFragment
{
    public abstract void handleBack();

    public abstract boolean canPopBack();
}
