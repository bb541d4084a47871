/*
 * Screen whose isExitAllowed answer decides whether a back press may leave it.
 */
package app.telmerix;

public abstract class ExitGuardScreen
extends
BaseScreen
{
    public abstract boolean isExitAllowed();
}
