package app.telmerix;

import app.screen.ScreenBase;

/**
 * Empty layer between ScreenBase and the game-match screens.
 */
public abstract class BaseScreen
extends
ScreenBase
{
    
}
