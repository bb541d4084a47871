/*
 * Copies each animated float into field j of the state of the behavior's drawable i, and marks and
 * redraws that drawable only when the value actually changes.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import w2.f_2;

/**
 * Animation update listener for bottom sheet behavior.
 */

public final class BottomSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; any other type makes this cast throw
        // ClassCastException.
        float ratio = (float) animation.getAnimatedValue();
        f_2 drawable = behavior.i;
        // While the behavior has no drawable, updates are dropped.
        if (drawable != null) {
            f_2.b_2 state = drawable.a;

            // Equal values are skipped so an unchanged frame causes no invalidation.
            if (state.j != ratio) {
                state.j = ratio;
                drawable.e = true;
                drawable.invalidateSelf();
            }
        }
    }

    public BottomSheetAnimationListener(BottomSheetBehavior behaviour) {
        this.behavior = behaviour;
    }
}
