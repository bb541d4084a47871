package app.exam2;

/**
 * Common supertype for the exam screens. It adds nothing to app.core.BaseFragment.
 */
public abstract class BaseFragment extends app.core.BaseFragment {
}
