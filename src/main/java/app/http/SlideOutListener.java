/*
 * Animation listener that makes the owning SlidePanel's view INVISIBLE once its slide-out
 * animation ends. Start and repeat events are ignored.
 */
package app.http;

import android.view.View;
import android.view.animation.Animation;

public final class SlideOutListener implements Animation.AnimationListener {
    public final SlidePanel owner;

    public SlideOutListener(SlidePanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.view.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
