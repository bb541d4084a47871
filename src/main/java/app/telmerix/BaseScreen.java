package app.telmerix;

import app.core.BaseFragment;

/**
 * Empty layer between BaseFragment and the game-match screens.
 */
public abstract class BaseScreen
extends
BaseFragment
{
    
}
