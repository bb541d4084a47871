/*
 * Slides a view vertically in and out by its own height using 500 ms TranslateAnimations, with
 * shown tracking the state a slide is heading to. Sliding in makes the view visible before it
 * animates. Sliding out attaches a SlideOutListener that hides the view only when the animation
 * ends, so it stays on screen while it moves.
 */
package app.http;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SlidePanel {
    public final View view;
    public boolean shown = false;

    public SlidePanel(View view) {
        this.view = view;
        if (view == null) {
            return;
        }
        shown = false;
        // Starts hidden, so the first toggle slides the view in.
        view.setVisibility(View.INVISIBLE);
    }

    public final void toggle() {
        final View view = this.view;
        Animation anim;
        float y;

        // Resyncs shown from the actual visibility, so changes made elsewhere are respected,
        // unless a slide is still running; then shown already holds the state it is heading to.
        Animation running = view.getAnimation();
        if (running != null && !running.hasEnded()) {
            // Detaching the listener stops an interrupted slide-out from later hiding a view that
            // is now sliding back in.
            running.setAnimationListener(null);
        } else if (view.getVisibility() == View.VISIBLE) {
            shown = true;
        } else {
            shown = false;
        }

        if (shown) {
            // Moves from offset 0 down to the view's height, for example 0 to 200 for a 200 px
            // view. getHeight is 0 before layout, which gives no visible motion.
            y = view.getHeight();
            anim = new TranslateAnimation(0, 0, 0, y);
            anim.setDuration(500);
            anim.setAnimationListener(new SlideOutListener(this));
            view.startAnimation(anim);
            shown = false;
        } else {
            y = view.getHeight();
            view.setVisibility(View.VISIBLE);
            anim = new TranslateAnimation(0, 0, y, 0);
            anim.setDuration(500);
            view.startAnimation(anim);
            shown = true;
        }
    }

    /**
     * Unlike toggle, hide and show check neither the current visibility nor a running slide, and
     * always start a new animation.
     */
    public final void hide() {
        final View view = this.view;
        float y = view.getHeight();
        Animation anim = new TranslateAnimation(0, 0, 0, y);
        anim.setDuration(500);
        anim.setAnimationListener(new SlideOutListener(this));
        view.startAnimation(anim);
        shown = false;
    }

    public final void show() {
        final View view = this.view;
        float y = view.getHeight();
        view.setVisibility(View.VISIBLE);
        Animation anim = new TranslateAnimation(0, 0, y, 0);
        anim.setDuration(500);
        view.startAnimation(anim);
        shown = true;
    }
}
