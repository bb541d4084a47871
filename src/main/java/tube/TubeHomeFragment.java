package tube;

import app.core.BaseFragment;

/**
 * The Tube module's home screen (what a TubeActivity's createHomeFragment() gives). A post tap in
 * TubePostView reloads it when it is already shown, else shows a new one.
 */
public abstract class TubeHomeFragment extends BaseFragment
{
}
