/*
 * A j_2 command that calls C on the held behavior with the state fixed at construction, whatever
 * view it is given.
 */
package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import y0.j_2;

/**
 * Command that moves the bottom sheet to a given state.
 */

public final class BottomSheetClickListener implements j_2 {
    public final int state;
    public final BottomSheetBehavior behavior;

    @Override
    public final boolean a(View v) {
        behavior.C(state);
        // Always reports the command as handled.
        return true;
    }

    public BottomSheetClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }
}
