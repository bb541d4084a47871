package app.exam2;

import ui.BaseScreen;

/**
 * Common supertype for the exam screens. It adds nothing to BaseScreen.
 */
public abstract class BaseFragment extends BaseScreen {
}
