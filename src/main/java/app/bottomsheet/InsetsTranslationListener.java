package app.bottomsheet;

import android.view.View;

import java.util.List;

import x0.l0_2;
import x0.m0;

/**
 * Window insets listener for translation animation.
 */

public final class InsetsTranslationListener extends l0_2.b_2 {
    // View translated while the insets animate.
    public final View view;

    public int insetOffset;


    public final int[] location = new int[2];

    public int lastInsetOffset;

    @Override
    public final m0 a(m0 insets, List<l0_2> runningAnimations) {
        int insetOffset = this.insetOffset;
        for (l0_2 animation : runningAnimations) {
            // Only the first running animation whose type has bit 8 set drives the translation;
            // the loop stops after it.
            if ((animation.a.c() & 8) != 0) {
                // Interpolate the offset to 0 using the current animation fraction.
                float offset = x1.a_2.b(
                        animation.a.b(),
                        insetOffset,
                        0
                );
                // For the current animation, set the new translation on the sheet view.
                view.setTranslationY(offset);
                break;
            }
        }
        // Insets pass through unchanged; this listener only moves the view.
        return insets;
    }

    public InsetsTranslationListener(View view) {
        this.view = view;
    }
}
