/*
 * Holds a bottom sheet behavior and a boolean flag, both fixed at construction, as a q_2.a_2
 * implementation.
 */
package app.bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import p2.q_2;

public final class BehaviorFlagListener implements q_2.a_2 {
    public final BottomSheetBehavior behavior;

    public final boolean expanded;

    public BehaviorFlagListener(BottomSheetBehavior behaviour, boolean flag) {
        this.behavior = behaviour;
        expanded = flag;
    }
}
