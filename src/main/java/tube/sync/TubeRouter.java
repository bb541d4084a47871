/*
 * Fragment type with no members; TubeActivity's back handling treats it specially.
 */
package tube.sync;

import app.core.BaseFragment;

public abstract class TubeRouter extends BaseFragment
{
}
